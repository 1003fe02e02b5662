package com.selnotro.atwork.modules.group.component;

import android.widget.ImageView;

import com.selnotro.atwork.modules.chat.component.MoviePlayerView;

/**
 * The views of a video page: the player and the thumbnail shown until it plays.
 */
public class ItemHolder {

    public MoviePlayerView moviePlayerView;

    public ImageView imageView;
}
