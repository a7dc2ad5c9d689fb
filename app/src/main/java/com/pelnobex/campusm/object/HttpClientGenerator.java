package com.pelnobex.campusm.object;

import com.pelnobex.campusm.cmApp;

/** Holds the running application for code that has no context at hand. */
public class HttpClientGenerator {
    public static cmApp app;
}
