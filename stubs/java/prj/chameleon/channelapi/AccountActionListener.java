// Stand-in for the channel SDK (sign-in and billing), which this app cannot have: see README.
package prj.chameleon.channelapi;

public interface AccountActionListener {
    void onAccountLogout();
}
