// Stand-in for WebRTC's FecControllerFactoryFactoryInterface.
package org.webrtc;

public interface FecControllerFactoryFactoryInterface {
}
