// Stand-in for the TakePhoto library's CompressConfig: the stand-in does not compress.
package org.devio.takephoto.compress;

import org.devio.takephoto.model.LubanOptions;

public class CompressConfig {
    public static CompressConfig ofLuban(LubanOptions options) {
        return new CompressConfig();
    }

    public CompressConfig enableReserveRaw(boolean enableReserveRaw) {
        return this;
    }
}
