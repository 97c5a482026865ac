/*
 * Models the comment-list result as two nested types that Gson fills: Comment, which can hold
 * further Comments as replies, and CommentUser for the author and the addressee. Every field is
 * public, and a key missing from the reply leaves null, 0 or false. Because one type serves both
 * list modes, code that walks replies must allow for a null list.
 */
package com.yixia.videoeditor.po.detail;

import java.io.Serializable;
import java.util.List;

/**
 * Result type of the comment list (m/commentList.json) call of DetailApi, which the API client builds with Gson from the
 * reply's "result" field. Without toCommentId the list holds the video's comments, each with its
 * first replies; with toCommentId it holds the replies of that comment:
 * {"total": n, "list": [{"scmtid", "content", "createTime", "toCommentId", "likeCount", "liked",
 * "replyCount", "user": {"suid", "nick", "icon"}, "toUser": {...} (present on an answer to a reply),
 * "replies": [comments]}]}.
 */
public class DetailCommentRes implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Number of comments (or of the comment's replies) in all pages. */
    public int total;
    /** The requested page. */
    public List<Comment> list;

    /**
     * Recursive through replies, so one type covers comments on the video and their replies.
     * replyCount can be larger than replies.size(), because only the first replies come with the
     * parent.
     */
    public static class Comment implements Serializable {
        private static final long serialVersionUID = 1L;

        public String scmtid;
        public String content;
        /** Time in milliseconds. */
        public long createTime;
        /** The comment this one answers; empty for a comment on the video. */
        public String toCommentId;
        public int likeCount;
        /** Whether the viewer liked it. */
        public boolean liked;
        public int replyCount;
        public CommentUser user;
        /** The user an answer to a reply is addressed to; null otherwise. */
        public CommentUser toUser;
        /** The first replies of a comment on the video. */
        public List<Comment> replies;
    }

    /**
     * One type for both the author and the addressee, holding only the three keys the list sends.
     */
    public static class CommentUser implements Serializable {
        private static final long serialVersionUID = 1L;

        public String suid;
        public String nick;
        public String icon;
    }
}
