// Stand-in for the IM UI kit's file item (io.rong.imkit.widget.provider.FileMessageItemProvider):
// shows the file's name and size; a tap fetches the file if needed and opens it, unless the app
// has cleared isCanOpen, in which case the activity it set tells the user receiving is not allowed.
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

@ProviderTag(messageContent = FileMessage.class)
public class FileMessageItemProvider extends IContainerItemProvider.MessageProvider<FileMessage> {
    /** Set by the app before a tap is handled: whether the file may be opened. */
    public static boolean isCanOpen = true;
    /** Where the refusal is shown when isCanOpen is false. */
    public static Activity activity;

    @Override
    public View newView(Context context, ViewGroup group) {
        TextView view = new TextView(context);
        view.setId(io.rong.imkit.R.id.rc_text);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public void bindView(View v, int position, FileMessage content, UIMessage message) {
        // Only the file name and formatted size are shown, as one line of text, whereas the kit's
        // file item also shows a file-type icon and transfer progress.
        TextView view = (TextView) v;
        view.setText(content.getName() + "  " + Formatter.formatFileSize(v.getContext(), content.getSize()));
        view.setGravity(message.getMessageDirection() == Message.MessageDirection.SEND ? Gravity.RIGHT : Gravity.LEFT);
    }

    @Override
    public Spannable getContentSummary(FileMessage data) {
        return new SpannableString("[" + data.getName() + "]");
    }

    @Override
    public void onItemClick(final View view, int position, FileMessage content, UIMessage message) {
        if (!isCanOpen) {
            Context context = activity != null ? activity : view.getContext();
            Toast.makeText(context, io.rong.imkit.R.string.rc_file_receive_forbidden, Toast.LENGTH_SHORT).show();
            return;
        }
        if (content.getLocalPath() != null && new File(content.getLocalPath().getPath()).isFile()) {
            open(view.getContext(), content);
            return;
        }
        RongIMClient.getInstance().downloadMediaMessage(message.getMessage(), new IRongCallback.IDownloadMediaMessageCallback() {
            @Override
            public void onSuccess(Message downloaded) {
                open(view.getContext(), (FileMessage) downloaded.getContent());
            }

            @Override
            public void onProgress(Message downloaded, int progress) {
            }

            @Override
            public void onError(Message downloaded, RongIMClient.ErrorCode errorCode) {
                Toast.makeText(view.getContext(), errorCode.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCanceled(Message downloaded) {
            }
        });
    }

    private static void open(Context context, FileMessage content) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(content.getType() == null ? "" : content.getType().toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file is handed to any installed app that views its MIME type through ACTION_VIEW,
        // whereas the kit opens its own file preview screen.
        intent.setDataAndType(Uri.fromFile(new File(content.getLocalPath().getPath())), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(context, content.getName(), Toast.LENGTH_SHORT).show();
        }
    }
}
