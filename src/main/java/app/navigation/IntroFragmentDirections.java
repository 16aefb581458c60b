package app.navigation;

// The intro screen's navigation actions; also the type taken as the last constructor parameter of
// the intro actions
public class IntroFragmentDirections {
    public static ActionIntroToCamera actionIntroToCamera(boolean green, boolean watermark) {
        return new ActionIntroToCamera(green, watermark, null);
    }

    public static ActionIntroToGallery actionIntroToGallery(int imagePosition) {
        return new ActionIntroToGallery(imagePosition, null);
    }
}
