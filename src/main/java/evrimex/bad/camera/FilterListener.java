/*
 * Receives the filter a user picked from the thumbnail strip.
 */
package evrimex.bad.camera;

import evrimex.bad.camera.filters.FilterBase;

public interface FilterListener {
	public void onFilterSelected( FilterBase filter );

}
