package app.glide;

import g.d.a.o.n.k;
import g.d.a.o.p.c.l;

/**
 * Each override narrows the return to AppRequestOptions so chained calls keep this type; a cast
 * throws if the superclass hands back another type.
 */
public final class AppRequestOptions extends g.d.a.s.e_2 implements Cloneable {
    @Override
    public final g.d.a.s.a a(Class cls) {
        return (AppRequestOptions) super.a(cls);
    }

    @Override
    public final g.d.a.s.a a(k strategy) {
        return (AppRequestOptions) super.a(strategy);
    }

    @Override
    public final g.d.a.s.a a(l downsample) {
        return (AppRequestOptions) super.a(downsample);
    }

    @Override
    public final g.d.a.s.a a(int width, int height) {
        return (AppRequestOptions) super.a(width, height);
    }

    @Override
    public final g.d.a.s.a a(g.d.a.g_2 priority) {
        return (AppRequestOptions) super.a(priority);
    }

    @Override
    public g.d.a.s.a clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    public final g.d.a.s.a b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public final g.d.a.s.a b(boolean enabled) {
        return (AppRequestOptions) super.b(enabled);
    }

    @Override
    public final g.d.a.s.a c() {
        // Sets x and returns this instance itself without going through the superclass.
        this.x = true;
        return this;
    }

    @Override
    public final g.d.a.s.a d() {
        return (AppRequestOptions) super.d();
    }

    @Override
    public final g.d.a.s.a e() {
        return (AppRequestOptions) super.e();
    }

    @Override
    public final g.d.a.s.a f() {
        return (AppRequestOptions) super.f();
    }

    @Override
    public final g.d.a.s.a a(g.d.a.o.g_2 option, Object value) {
        return (AppRequestOptions) super.a(option, value);
    }

    @Override
    public final g.d.a.s.a a(g.d.a.o.f_2 key) {
        return (AppRequestOptions) super.a(key);
    }

    @Override
    public final g.d.a.s.a a(boolean enabled) {
        return (AppRequestOptions) super.a(enabled);
    }

    @Override
    public final AppRequestOptions a(g.d.a.s.a<?> other) {
        return (AppRequestOptions) super.a(other);
    }

    @Override
    public final g.d.a.s.a a(g.d.a.o.l transformation) {
        // Goes through a(transformation, true), so all single-transformation calls share that
        // path.
        return (AppRequestOptions) a(transformation, true);
    }
}
