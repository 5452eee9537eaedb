/* Stand-in for RongCloud IM: only the members this app calls. */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;

import io.rong.imlib.model.Conversation;

/**
 * Opens the app's chat screens. There is no IM server: the screens are started through the kit's
 * view Intents, {@code rong://<package>/conversation/<type>?targetId=..&title=..} and
 * {@code rong://<package>/conversationlist?<type>=<aggregated>}, which the manifest routes to the
 * activities.
 */
public class RongIM {

    private static RongIM instance;

    private RongIM() {
    }

    public static synchronized RongIM getInstance() {
        if (instance == null) {
            instance = new RongIM();
        }
        return instance;
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation")
                .appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        start(context, uri);
    }

    /**
     * @param supportedConversation conversation type name to whether that type is shown
     *                              aggregated
     */
    public void startConversationList(Context context, Map<String, Boolean> supportedConversation) {
        Uri.Builder builder = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversationlist");
        for (Map.Entry<String, Boolean> entry : supportedConversation.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        start(context, builder.build());
    }

    private void start(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
