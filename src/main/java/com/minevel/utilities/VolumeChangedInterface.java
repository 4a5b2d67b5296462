/*
 * Callback that receives the new music volume as a percentage.
 */
package com.minevel.utilities;

public interface VolumeChangedInterface {
	void volumeChanged(int percentage);
}
