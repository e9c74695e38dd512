// Stand-in for the channel SDK (sign-in and billing), which this app cannot have: see README.
package prj.chameleon.channelapi;

import org.json.JSONObject;

public interface IDispatcherCb {
    void onFinished(int resultCode, JSONObject data);
}
