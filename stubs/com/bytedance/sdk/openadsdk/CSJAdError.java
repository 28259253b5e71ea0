// Stand-in for the ad SDK's error value; the stand-in never fails a load, so it is never made.
package com.bytedance.sdk.openadsdk;

public class CSJAdError {
}
