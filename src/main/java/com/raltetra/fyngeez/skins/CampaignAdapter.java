/*
 * Shows a list of Campaign entries in a RecyclerView, one row per item inflated from the campaigns
 * layout. Each row loads the campaign image with Glide and labels its single button according to
 * the campaign's download, install and open flags. Button taps go to an optional ShareListener,
 * along with the row's position and the campaign at that index of the current list. setCampaigns
 * can replace that list at any time.
 */
package com.raltetra.fyngeez.skins;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.raltetra.fyngeez.R;
import com.raltetra.fyngeez.campaign.Campaign;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

public class CampaignAdapter extends RecyclerView.Adapter<CampaignAdapter.CampaignHolder>{
    private ShareListener shareListener;
    /**
     * May be null, in which case getItemCount reports zero rows and no bind runs against it.
     */
    private ArrayList<Campaign> campaigns=null;
    private Fragment fragment;
    public CampaignAdapter(Fragment fragment, ArrayList<Campaign> campaigns)
    {
        super();
        this.fragment=fragment;
        this.campaigns=campaigns;
    }
    @Override
    public void onBindViewHolder(@NonNull CampaignHolder holder, int position) {
        holder.bind(campaigns.get(position));
    }

    @NonNull
    @Override
    public CampaignHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.campaigns,parent,false);
        // Every row is a CampaignItemHolder, so the empty bind of the base holder is never the one
        // reached from onBindViewHolder.
        return new CampaignItemHolder(view);
    }

    public void setCampaigns(ArrayList<Campaign> campaigns)
    {
        this.campaigns=campaigns;
        // The whole list is replaced, so every row is rebound rather than updated one by one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return campaigns != null ? campaigns.size() : 0;
    }

    public CampaignAdapter setShareListener(ShareListener shareListener)
    {
        this.shareListener=shareListener;
        return this;
    }

    public class CampaignHolder extends RecyclerView.ViewHolder{
        public CampaignHolder(@NonNull View itemView) {
            super(itemView);
        }
        public void bind(Campaign campaign){}
    }

    public interface ShareListener{
        void onShare(int pos,Campaign campaign);
    }
    public class CampaignItemHolder extends CampaignHolder implements View.OnClickListener{
        private ImageView image;
        private MaterialButton shareButton;
        public CampaignItemHolder(@NonNull View itemView) {
            super(itemView);
            image=itemView.findViewById(R.id.image);
            shareButton=itemView.findViewById(R.id.share_fab);
            // The holder is its own click listener and is registered once here, not on each bind.
            shareButton.setOnClickListener(this);
        }

        @Override
        public void bind(Campaign campaign) {
            if(campaign!=null) {
                if (campaign.imageUrl != null) {
                    // Glide.with(fragment) ties the load to the fragment's lifecycle.
                    Glide.with(fragment).load(campaign.imageUrl).into(image);
                } else {
                    Log.e("Campaigns", "IMAGE URL NULL" + campaign);
                }
            // Download or install wins over open: a campaign with needsInstall and canOpen both
            // true gets the first label, one with only canOpen the second, and one with none of
            // the flags the third.
            shareButton.setText(campaign.needsDownload||campaign.needsInstall?"አውርድና ጫን":campaign.canOpen?"ክፈት":"አጋራ");
            }
        }

        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.share_fab) {
                if (shareListener != null)
                     shareListener.onShare(getLayoutPosition(), campaigns.get(getLayoutPosition()));
            }
        }
    }
}
