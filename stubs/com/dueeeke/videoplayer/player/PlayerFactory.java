// Stand-in for com.dueeeke.videoplayer.player.PlayerFactory (DKVideoPlayer, not served by any registry here).
// Written from its callers: makes the player a VideoView plays with.
package com.dueeeke.videoplayer.player;

import android.content.Context;

public abstract class PlayerFactory<P extends AbstractPlayer> {
    public abstract P createPlayer(Context context);
}
