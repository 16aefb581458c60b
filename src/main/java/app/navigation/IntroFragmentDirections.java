package app.navigation;

// Empty type taken as the last constructor parameter of the intro actions
public class IntroFragmentDirections {
}
