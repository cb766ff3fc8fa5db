// Stand-in for the Badges library: no launcher here shows app icon badges, so setting one is refused.
package com.github.arturogutierrez;

import android.content.Context;

public final class Badges {

    public static void setBadge(Context context, int count) throws BadgesNotSupportedException {
        throw new BadgesNotSupportedException("No launcher here supports badges");
    }
}
