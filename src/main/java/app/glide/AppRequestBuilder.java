package app.glide;

import android.content.Context;

import g.d.a.o.n.k;
import g.d.a.o.p.c.l;

import java.io.File;
import java.util.ArrayList;

/**
 * Builder that keeps its own type through chained calls; each cast throws if the superclass
 * returns a different type.
 */
public class AppRequestBuilder<TranscodeType> extends g.d.a.j<TranscodeType> implements Cloneable {
    @Override
    public g.d.a.s.a a(Class cls) {
        return (AppRequestBuilder) super.a(cls);
    }

    @Override
    public g.d.a.s.a a(k strategy) {
        return (AppRequestBuilder) super.a(strategy);
    }

    @Override
    public g.d.a.s.a a(l downsample) {
        return (AppRequestBuilder) super.a(downsample);
    }

    @Override
    public g.d.a.s.a a(int width, int height) {
        return (AppRequestBuilder) super.a(width, height);
    }

    @Override
    public g.d.a.s.a a(g.d.a.g_2 priority) {
        return (AppRequestBuilder) super.a(priority);
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder) super.clone();
    }

    @Override
    public g.d.a.s.a b(boolean enabled) {
        return (AppRequestBuilder) super.b(enabled);
    }

    @Override
    public g.d.a.s.a d() {
        return (AppRequestBuilder) super.d();
    }

    @Override
    public g.d.a.s.a e() {
        return (AppRequestBuilder) super.e();
    }

    @Override
    public g.d.a.s.a f() {
        return (AppRequestBuilder) super.f();
    }

    @Override
    public g.d.a.s.a a(g.d.a.o.g_2 option, Object value) {
        return (AppRequestBuilder) super.a(option, value);
    }

    @Override
    public g.d.a.s.a a(g.d.a.o.f_2 key) {
        return (AppRequestBuilder) super.a(key);
    }

    @Override
    public g.d.a.s.a a(boolean enabled) {
        return (AppRequestBuilder) super.a(enabled);
    }

    @Override
    public g.d.a.j a_5(g.d.a.s.a options) {
        return (AppRequestBuilder) super.a_5(options);
    }

    @Override
    public g.d.a.s.a a(g.d.a.s.a options) {
        // Routed to a_5 so both option entry points behave the same.
        return (AppRequestBuilder) super.a_5(options);
    }

    @Override
    public g.d.a.s.a a(g.d.a.o.l transformation) {
        return (AppRequestBuilder) a(transformation, true);
    }

    /**
     * A null listener is ignored. The list in K is made on first use, and listeners pile up in the
     * order they were added.
     */
    @Override
    public g.d.a.j a(g.d.a.s.d_2 listener) {
        if (listener != null) {
            if (this.K == null) {
                this.K = new ArrayList<>();
            }
            this.K.add(listener);
        }
        return this;
    }

    /**
     * Stores the model in J and sets M; a later call replaces the earlier model.
     */
    @Override
    public g.d.a.j a(File file) {
        this.J = file;
        this.M = true;
        return this;
    }

    /**
     * Same as the File overload, but takes any model object.
     */
    @Override
    public g.d.a.j a(Object obj) {
        this.J = obj;
        this.M = true;
        return this;
    }

    public AppRequestBuilder(g.d.a.c glide, g.d.a.k manager, Class<TranscodeType> cls, Context context) {
        super(glide, manager, cls, context);
    }
}
