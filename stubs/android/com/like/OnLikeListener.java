// STAND-IN for the LikeButton library's listener (com.github.jd-alexander:LikeButton is served by no registry here).
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
