// Stand-in for the ad/media reporting SDK, which this app cannot have: see README.
// It records each event instead of reporting it.
package com.zkyouxi.media;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZKMeidaManager {
    private static final ZKMeidaManager INSTANCE = new ZKMeidaManager();

    /** The registrations reported so far, each as the SDK was handed it. */
    public final List<String[]> registrations = new CopyOnWriteArrayList<>();

    public static ZKMeidaManager getSingleInstance() {
        return INSTANCE;
    }

    public void register(String[] event) {
        registrations.add(event);
    }
}
