/*
 * Keeps the loader settings as given, colours still as text; the tests read it from
 * MainActivity.loaderConfig, where loadPercentOffset is 0.8 for the shipped config.
 */
package core;

/** The navigationLoader block of the app config. */
public final class LoaderConfig {
    public final String animationSize;
    public final String animationShape;
    public final String animationBgColor;
    public final String type;
    public final double loadPercentOffset;
    public final String loaderColor;
    /**
     * Filled from the block's bgColor key, as the tests check.
     */
    public final String loaderBgColor;

    public LoaderConfig(String animationSize, String animationShape, String animationBgColor, String type,
                        double loadPercentOffset, String loaderColor, String loaderBgColor) {
        this.animationSize = animationSize;
        this.animationShape = animationShape;
        this.animationBgColor = animationBgColor;
        this.type = type;
        this.loadPercentOffset = loadPercentOffset;
        this.loaderColor = loaderColor;
        this.loaderBgColor = loaderBgColor;
    }
}
