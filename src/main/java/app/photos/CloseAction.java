package app.photos;

public final class CloseAction extends g.h.b.a.a.b {
    public final AdViewModel viewModel;

    public CloseAction(AdViewModel viewModel) {
        this.viewModel = viewModel;
    }

    // Prepares the next ad, then runs the pending close action.
    @Override
    public void a() {
        this.viewModel.showAd();
        Runnable runnable = this.viewModel.onCloseAction;
        if (runnable != null) {
            runnable.run();
        } else {
            // A missing close action is treated as an error: this reports it and throws instead of
            // skipping.
            i.q.c.h_2.b("runOnClose");
            throw null;
        }
    }
}
