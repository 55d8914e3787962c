package cz.ixbevex.webcams.model;

/**
 * Immutable pair of zoom levels. Both values are stored as given, with no check that initialZoom
 * stays within maxZoom.
 */
public final class ZoomValues {

	/** maximum zoom level */
	private final float maxZoom;

	/** initial zoom level */
	private final float initialZoom;

	/**
	 * 
	 * @param maxZoom   Maximum zoom level.
     *
	 * @param initialZoom   Initial zoom level.
     */
	public ZoomValues(float maxZoom, float initialZoom) {
		this.maxZoom = maxZoom;
		this.initialZoom = initialZoom;
	}

	public float getInitialZoom() {
		return initialZoom;
	}

	/**
	 * 
	 * @return Maximum zoom level.
     */
	public float getMaxZoom() {
		return maxZoom;
	}
}
