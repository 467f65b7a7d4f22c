// Stand-in for the Pangle ad manager handle; callers only hold it.
package com.bytedance.sdk.openadsdk;

public interface TTAdManager {
}
