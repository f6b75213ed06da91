// Stand-in for the Baidu location SDK's listener: a device's location service, here handing on to Android's own.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
