package com.ximalaya.ting.android.xmpayordersdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Messages for pay result codes; PayFinishModel falls back to a generic text for a code not in it.
 */
public class PayErrorMessages {
    public static final Map<Integer, String> errorMessages = new HashMap<>();
}
