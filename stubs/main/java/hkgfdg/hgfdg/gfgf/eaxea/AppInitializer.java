/*
 * Stand-in for hkgfdg.hgfdg.gfgf.eaxea.AppInitializer, the entry of an obfuscated ad SDK that no
 * registry serves: init does nothing.
 */
package hkgfdg.hgfdg.gfgf.eaxea;

import android.content.Context;

public class AppInitializer {
    public static void init(Context context) {
    }
}
