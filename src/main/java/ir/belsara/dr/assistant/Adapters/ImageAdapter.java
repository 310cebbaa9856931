/*
 * Shows one picture per grid cell from a list of uploaded file names. Each bind appends the name
 * at that position to the chat uploads path and passes the address through Config.serverUrl, as
 * the Retrofit base addresses are. Glide then fetches the image and sets it into the cell
 * asynchronously. The list is held by reference, not copied, so whoever changes it must notify the
 * adapter.
 */
package ir.belsara.dr.assistant.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.belsara.dr.assistant.Configs.Config;
import ir.belsara.dr.assistant.R;

import java.util.List;

/**
 * Grid cells of a chat's pictures; each name is an uploaded file, loaded from the uploads folder.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {

    Context context;
    List<String> images;

    public ImageAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the layout's params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Glide.with(context)
                .load(Config.serverUrl("https://doctor-backend.example/DoctorAssistant/Chat/uploads/" + images.get(position)))
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
