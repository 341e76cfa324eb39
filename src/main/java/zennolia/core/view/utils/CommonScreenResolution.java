/*
 * Scales sizes designed for a 1920x1080 layout to the real screen. `init` stores the actual width
 * and height once and derives one ratio per axis. The single-argument calculate methods multiply
 * by those ratios. Until `init` runs, the ratios and the getters are -1, so every scaled size
 * comes out negative.
 */
package zennolia.core.view.utils;

public class CommonScreenResolution {
	
	public static double BASE_HEIGHT_RESOLUTION = 1080.0;
	
	public static double BASE_WIDTH_RESOLUTION = 1920.0;
	
	private static double m_width = -1;

	private static double m_height = -1;

	private static double m_widthRatio = -1;

	private static double m_heightRatio = -1;

	public static void init(double width, double height) {
		// Only the first call takes effect, because afterwards the fields are no longer -1. For
		// example, a width of 1280 gives a width ratio of 1280/1920 ≈ 0.667.
		if (m_height == -1 && m_width == -1) {
			CommonScreenResolution.m_width = width;
			CommonScreenResolution.m_height = height;
			CommonScreenResolution.m_heightRatio = m_height / BASE_HEIGHT_RESOLUTION;
			CommonScreenResolution.m_widthRatio = m_width / BASE_WIDTH_RESOLUTION;
		}
	}

	/**
	 * Fonts follow the width ratio, so a base size of 18 becomes 12 on a 1280-wide screen.
	 */
	public static double calculateFontSize(int baseFontSize) {
        return calculateWidthSize(baseFontSize);
	}

	public static double calculateWidthSize(double width) {
		return m_widthRatio * width;
	}

	public static double calculateHeightSize(double height) {
		return m_heightRatio * height;
	}

	/**
	 * Scales against a parent rather than the screen: a width of 100, with a base parent of 200
	 * and an actual parent of 300, gives 150.
	 */
	public static double calculateWidthSize(double width, double baseParentWidth, double parentWidth) {
		return (width / baseParentWidth) * parentWidth;
	}

	public static double calculateHeightSize(double height, double baseParentHeight, double parentHeight) {
		return (height / baseParentHeight) * parentHeight;
	}

	public static double getWidth() {
		return m_width;
	}

	public static double getHeight() {
		return m_height;
	}

	public static int multipleSizeRounded(double size, double percent) {
		return (int) Math.round(size * percent);
	}

}
