package app.photos;

// Listener whose callback does nothing.
public final class NoOpListener implements g.h.b.a.a.u.c {
    /**
     * One shared instance suffices, since the listener holds no state and ignores every result.
     */
    public static final NoOpListener INSTANCE = new NoOpListener();

    @Override
    public final void a(g.h.b.a.a.u.b result) {
    }
}
