/*
 * Lists a journey's service messages, each row showing an icon for its severity code, the
 * formatted text, and an arrow only when the message carries an embedded link. Tapping a row with
 * a link opens it through an ACTION_VIEW intent, and tapping one without a link does nothing. The
 * adapter keeps the list reference it was given, and its size gives the row count.
 */
package com.torvonia.myline.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torvonia.data.source.next5.ServiceMessage;
import com.torvonia.myline.R;
import com.torvonia.myline.model.ServiceNotificationSeverity;

import java.util.List;

public class ServiceMessageAdapter extends RecyclerView.Adapter<ServiceMessageAdapter.MessageViewHolder> {

    private List<ServiceMessage> messageList;

    private final Context context;

    /**
     * The context both inflates rows and starts the link intent, so it must be able to start
     * activities.
     */
    ServiceMessageAdapter(List<ServiceMessage> messageList, Context context) {

        this.messageList = messageList;
        this.context = context;
    }

    @NonNull
    @Override
    public ServiceMessageAdapter.MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.listrow_service_message, parent, false);
        return new MessageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {

        holder.bind();
    }

    @Override
    public int getItemCount() {

        return messageList.size();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {

        private TextView text;
        private ImageView icon;
        private ImageView arrow;

        MessageViewHolder(View itemView) {
            super(itemView);

            text = itemView.findViewById(R.id.text);
            icon = itemView.findViewById(R.id.icon);
            arrow = itemView.findViewById(R.id.btn_arrow);

            // Set once when the holder is created, not on each bind.
            itemView.setBackgroundColor(Color.WHITE);
        }

        private void bind() {

            // The row is looked up by layout position, not by the position given to
            // onBindViewHolder.
            ServiceMessage message = messageList.get(getLayoutPosition());

            icon.setImageResource(ServiceNotificationSeverity.FromCode(message.getSeverityCode()).getResId());
            text.setText(message.getFormattedMessage());
            arrow.setVisibility(View.INVISIBLE);

            String link = message.getMessageEmbeddedUrl();

            arrow.setVisibility((link != null && !link.isEmpty()) ? View.VISIBLE : View.INVISIBLE);

            // The click listener reads the message back from the view's tag, so a tap acts on
            // whichever message the reused row last bound.
            itemView.setTag(message);

            itemView.setOnClickListener(v -> {

                ServiceMessage serviceMessage = (ServiceMessage) v.getTag();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String messageUrl = serviceMessage.getMessageEmbeddedUrl();
                // A null or empty link leaves the intent unused, so the tap has no effect.
                if (messageUrl != null && !messageUrl.isEmpty()) {
                    intent.setData(Uri.parse(messageUrl));
                    context.startActivity(intent);
                }
            });
        }
    }
}
