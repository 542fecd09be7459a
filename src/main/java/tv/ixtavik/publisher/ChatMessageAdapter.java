/*
 * Binds ChatMessage items to chat_item rows: the sender name and message become one coloured HTML
 * text line, and Picasso loads the avatar into the row's image.
 */
package tv.ixtavik.publisher;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChatMessageAdapter extends ArrayAdapter<ChatMessage> {

    public ChatMessageAdapter(Context context, ArrayList<ChatMessage> chatMessages) {
        super(context, 0, chatMessages);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item
        ChatMessage chatMessage = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // attachToRoot is false because the list view adds the row to the parent itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item, parent, false);
        }

        // Lookup view for data population
        TextView msgText = convertView.findViewById(R.id.tvMsg);
        ImageView avatarImage = convertView.findViewById(R.id.ivAvatar);

        String color = "#FF9912";
        String color2="#F5F5F5";
        // A round trip through Html.fromHtml drops tags and decodes entities, so the name is
        // inserted into the leader as plain text.
        String clearName = Html.fromHtml(chatMessage.name).toString();
        // Rewrites quoted relative "/assets" references to absolute URLs and stores the result
        // back in the item. Rebinding the row is harmless because the rewritten text no longer
        // contains "\"/assets".
        chatMessage.msg=chatMessage.msg.replaceAll("\"/assets","\"http://publisher.example/assets");
        String leader= "<font color=" + color + ">"+ clearName +": </font> ";
        // Unlike the name, the message itself is parsed as HTML, so any markup it contains is
        // rendered.
        msgText.setText(Html.fromHtml( leader+"<font color=" + color2 + ">"+ chatMessage.msg +"</font>"), TextView.BufferType.SPANNABLE);
        // The placeholder shows while the avatar loads, and also when loading fails.
        Picasso.with(getContext()).load(chatMessage.avatar).placeholder(R.drawable.ic_mudutv_avatar).error(R.drawable.ic_mudutv_avatar)
                .into(avatarImage);
        // Return the completed view to render on screen
        return convertView;
    }
}
