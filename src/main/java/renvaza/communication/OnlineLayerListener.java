/*
 * Listener interface with one callback for changed monitoring data.
 */
package renvaza.communication;

public interface OnlineLayerListener {
	public void onMonitoringDataChange();

}
