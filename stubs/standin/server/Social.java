// Stand-in for the app's backend server, which can't be had: trip videos (feed, likes, comments,
// wishlist, publishing), travel notes and the user's messages.
package standin.server;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static standin.server.Store.*;

class Social {

    Object videos(Req r) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject v : page(get().list("videos"), r.param("page"))) {
            out.add(get().travelJson(v));
        }
        return set(ok("ok"), "records", array(out));
    }

    Object notes(Req r) {
        return set(ok("ok"), "records", array(page(get().list("notes"), r.param("page"))));
    }

    JsonObject video(long id) {
        JsonObject v = get().find("videos", id);
        if (v == null) {
            throw new Fail(404, "No such video");
        }
        return v;
    }

    /** A video's comments (newest first, paged) and, on page 1, its counts and userId's feelings. */
    Object video(Req r) {
        Store s = get();
        long id = lng(video(r.group(0)), "id");
        long viewer = r.param("userId") == null ? 0 : r.id("userId");
        List<JsonObject> comments = new ArrayList<JsonObject>();
        for (JsonObject c : s.list("videoComments")) {
            if (lng(c, "noteId") == id) {
                comments.add(0, c);
            }
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : page(comments, r.param("page"))) {
            out.add(commentJson(c, viewer));
        }
        JsonObject mine = s.feel("videoFeels", "videoId", id, viewer);
        JsonObject o = set(ok("ok"), "comments", array(out));
        set(o, "good", s.feels("videoFeels", "videoId", id, 1));
        set(o, "shit", s.feels("videoFeels", "videoId", id, 2));
        set(o, "commentCount", comments.size());
        set(o, "goodFeel", mine != null && lng(mine, "type") == 1);
        return set(o, "shitFeel", mine != null && lng(mine, "type") == 2);
    }

    JsonObject commentJson(JsonObject c, long viewer) {
        Store s = get();
        JsonObject o = c.deepCopy();
        JsonObject author = s.user(lng(c, "userId"));
        set(o, "fullName", str(author, "nickName"));
        set(o, "userIcon", str(author, "portraitUrl"));
        set(o, "good", s.feels("commentFeels", "commentId", lng(c, "id"), 1));
        set(o, "shit", s.feels("commentFeels", "commentId", lng(c, "id"), 2));
        JsonObject mine = s.feel("commentFeels", "commentId", lng(c, "id"), viewer);
        set(o, "goodComment", mine != null && lng(mine, "type") == 1);
        return set(o, "shitComment", mine != null && lng(mine, "type") == 2);
    }

    /** Publishes the signed-in user's video; it comes first in the feed. */
    Object publish(Req r) {
        JsonObject v = new JsonObject();
        set(v, "nId", r.uid());
        set(v, "videoUrl", r.need("url", "Please upload the video first"));
        set(v, "frontCoverPhotoUrl", r.param("image"));
        set(v, "type", "video");
        set(v, "name", r.param("title"));
        set(v, "location", r.param("location"));
        set(v, "description", r.param("des"));
        set(v, "shortDate", day("MM-dd", System.currentTimeMillis()));
        set(v, "startDate", day("yyyy-MM-dd", System.currentTimeMillis()));
        get().add("videos", v);
        get().list("videos").remove(v);
        get().list("videos").add(0, v);
        return ok("Published");
    }

    /**
     * Records the signed-in user's feeling (type 1 like, 2 dislike) about item id; the same
     * feeling again takes it back. Answers the feeling now held, or null.
     */
    JsonObject toggle(String list, String key, long id, long uid, long type) {
        JsonObject mine = get().feel(list, key, id, uid);
        if (mine != null && lng(mine, "type") == type) {
            get().list(list).remove(mine);
            return null;
        }
        if (mine == null) {
            mine = new JsonObject();
            set(mine, key, id);
            set(mine, "userId", uid);
            get().list(list).add(mine);
        }
        return set(mine, "type", type);
    }

    Object like(Req r) {
        long type = r.id("type");
        if (type != 1 && type != 2) {
            throw new Fail(400, "Bad type");
        }
        return ok(toggle("videoFeels", "videoId", lng(video(r.id("id")), "id"), r.uid(), type) == null ? "Taken back" : "Thank you");
    }

    Object comment(Req r) {
        long uid = r.uid();
        JsonObject c = new JsonObject();
        set(c, "noteId", lng(video(r.id("id")), "id"));
        set(c, "userId", uid);
        set(c, "content", r.need("content", "Please write a comment"));
        set(c, "targetFullName", r.param("targetFullName"));
        set(c, "shortDate", day("MM-dd HH:mm", System.currentTimeMillis()));
        get().add("videoComments", c);
        return set(ok("Commented"), "comment", commentJson(c, uid));
    }

    Object commentFeel(Req r) {
        long uid = r.uid();
        long id = r.id("commentId");
        if (get().find("videoComments", id) == null) {
            throw new Fail(404, "No such comment");
        }
        JsonObject mine = toggle("commentFeels", "commentId", id, uid, r.id("type"));
        JsonObject feel = new JsonObject();
        if (mine != null) {
            JsonObject type = new JsonObject();
            set(type, "value", lng(mine, "type"));
            feel.add("type", type);
        }
        return set(ok("ok"), "feel", mine == null ? JsonNull.INSTANCE : feel);
    }

    /** Puts the video on the signed-in user's wishlist, or takes it off. */
    Object wish(Req r) {
        long uid = r.uid();
        long id = lng(video(r.id("id")), "id");
        for (JsonObject w : get().list("videoWishlist")) {
            if (lng(w, "userId") == uid && lng(w, "videoId") == id) {
                get().list("videoWishlist").remove(w);
                return ok("Removed from your wishlist");
            }
        }
        JsonObject w = new JsonObject();
        set(w, "userId", uid);
        set(w, "videoId", id);
        get().list("videoWishlist").add(w);
        return ok("Added to your wishlist");
    }

    Object messages(Req r) {
        long uid = r.uid();
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject m : get().list("messages")) {
            if (lng(m, "userId") == uid) {
                out.add(0, m);
            }
        }
        return set(ok("ok"), "messages", array(out));
    }

    Object read(Req r) {
        JsonObject m = get().find("messages", r.id("messageId"));
        if (m == null || lng(m, "userId") != r.uid()) {
            throw new Fail(404, "No such message");
        }
        set(m, "readed", true);
        return ok("ok");
    }
}
