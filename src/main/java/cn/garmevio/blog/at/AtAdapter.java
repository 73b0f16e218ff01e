/*
 * Backs a list of @-mention users and supports fast scrolling by first letter. Rows come from
 * AllItems and are drawn by AtItemLayout. initSections must be called after the list is filled and
 * before getPositionForSection, which maps a section index to the first row of that letter through
 * tagPos.
 */
package cn.garmevio.blog.at;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

public class AtAdapter extends BaseAdapter implements SectionIndexer{

    /**
     * add, remove and setAllItem change this list without calling notifyDataSetChanged; only
     * clear() notifies.
     */
    public List<AtItemInfo> AllItems;
    public  Bundle bundle;
    public ArrayList<Bundle> tagPos;
    public ArrayList<String> letterPos;

    private Context mCurCtx;
    public AtAdapter(Context context) {
        mCurCtx = context;
        AllItems = new ArrayList<AtItemInfo>();

    }

    public void initSections(){
        letterPos = new ArrayList<String>();
        tagPos = new ArrayList<Bundle>();

        for(int i=0;i<AllItems.size();i++){
            // Items with a null or empty nickname are skipped, so an index into letterPos matches
            // the adapter position only while every item has a nickname.
            String element = AllItems.get(i).getStrOfUserNickName();
            if(element!=null&&element.length()>0){
                String firstChar = element.substring(0,1).toUpperCase();
                  // Any first character that lies outside A–Z after uppercasing, such as a digit,
                  // is grouped under "#".
                  if(firstChar.charAt(0)>'Z'||firstChar.charAt(0)<'A'){
                      firstChar = "#";
                  }
                letterPos.add(firstChar);
            }
          }

        Bundle b;
        bundle = new Bundle();
        for(int mi=0;mi<letterPos.size(); mi++){
            // bundle keeps only the first index of each letter, so tagPos lists each letter once,
            // in order of first appearance; the scan in getPositionForSection treats that order as
            // alphabetical.
            if(!bundle.containsKey(letterPos.get(mi))) {
                bundle.putInt(letterPos.get(mi), mi);
                b = new Bundle();
                b.putInt("pos",mi);
                b.putString("letter", letterPos.get(mi));
                tagPos.add(b);
            }

        }
    }

    public void setAllItem(ArrayList<AtItemInfo> curAllItem){
        AllItems = curAllItem;
    }

    public void clear(){
        AllItems.clear();
        notifyDataSetChanged();
    }

    public void add(AtItemInfo Item){
        AllItems.add(Item);
    }

    public void remove(AtItemInfo Item){
        AllItems.remove(Item);
    }

    @Override
    public int getCount() {
        return AllItems.size();
    }

    @Override
    public AtItemInfo getItem(int position) {
        return AllItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return super.areAllItemsEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is cast directly, so every recycled view for this adapter must be an
        // AtItemLayout.
        AtItemLayout curAtItemLayout = (AtItemLayout)convertView;

        if(curAtItemLayout==null){
            curAtItemLayout = new AtItemLayout(mCurCtx);
        }

        // The whole list is passed so the row can look at the next item when deciding whether to
        // hide its split line.
        curAtItemLayout.initItem(AllItems.get(position),position,AllItems);

        return curAtItemLayout;
    }


    @Override
    public int getPositionForSection(int section) {
        int needTag = -1;
        int preIndex =0;
        int curIndex = -1;
        String letter;
        if(tagPos.size()>0){
            // Section 0 maps to 'A', section 1 to 'B', and so on.
            char aSectionLetter = (char)(65+section);
            letter = String.valueOf(aSectionLetter);
            for(int i=0;i<tagPos.size();i++){
                String curTag = tagPos.get(i).get("letter").toString();
             // The scan stops at the first tag past the letter and uses the one before it. With
             // tags A, C, D and section 1 ('B'), it passes A, stops at C and gives A's row. If the
             // first tag is already past the letter, preIndex is still 0 and the first tag is
             // used.
             if(letter.compareToIgnoreCase(curTag)<0){
                 needTag = preIndex;
                 break;
             }
                if(curTag.compareToIgnoreCase(letter)==0){
                    needTag = i;
                    break;
                }
                preIndex = i;
            }
        }

        // When no tag is at or after the letter, the last tag is used. E.g. tags A, C, D and
        // section Z give D. An empty tagPos throws
        // IndexOutOfBoundsException here.
        if(needTag==-1){
            curIndex = preIndex;
            if(curIndex<0){
                curIndex = 0;
            }
        }else{
            curIndex = needTag;
        }

        return tagPos.get(curIndex).getInt("pos");
    }

    @Override
    public int getSectionForPosition(int position) {
        // Section and position are treated as the same index.
        return position;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
