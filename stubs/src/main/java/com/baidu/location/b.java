// Stand-in for the Baidu location SDK's listener interface com.baidu.location.b (outside SDK, not served).
package com.baidu.location;

public interface b {
    // Receives a located position
    void a(a_2 location);
}
