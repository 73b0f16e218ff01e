/*
 * Lays out one blog post as a list. Each item of the first BlogInfoData becomes a row with an
 * image and a caption, and row 0 also shows the post title. One extra final row shows the post's
 * body text. Images load through AsyncLoadImageService and are scaled down to the screen width
 * before display, both when a bitmap is returned at once and when it reaches the callback later.
 * Only element 0 of the list is ever read, so the list must hold at least one entry.
 */
package cn.garmevio.wblog.message.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.wblog.R;
import cn.garmevio.wblog.message.BlogInfoActivity;
import cn.garmevio.wblog.message.data.BlogInfoData;
import cn.garmevio.wblog.message.data.BlogInfoItemData;
import cn.garmevio.wblog.message.service.AsyncLoadImageService;

import java.util.List;

public class BlogInfoAdapter extends BaseAdapter {

	private Context context;
	private List<BlogInfoData> blogInfoDatas;
	private LayoutInflater layoutInflater;
	private ListView listView;
    public AsyncLoadImageService asyncLoadImageService;
    static class ViewHolder
    {
            TextView blogInfo;
            TextView blogAuthor;
            TextView blogTitle;
            ImageView imageView;
    }

   private int width;
    public BlogInfoAdapter(Context context,List<BlogInfoData> blogInfoDatas, ListView listView) {
		this.context = context;
		this.blogInfoDatas = blogInfoDatas;
		this.listView = listView;
		layoutInflater=LayoutInflater.from(context);	
		// The cast requires the context to be a BlogInfoActivity; the width is read once here and
		// reused by rotateBitmap.
		width =  ((BlogInfoActivity)context).getWindowManager().getDefaultDisplay().getWidth();
		asyncLoadImageService=new AsyncLoadImageService(context,0);
	}

	@Override
	public int getCount() {
             // One row per item plus the body-text row: for 3 items the list has 4 rows, with the
             // body text at position 3.
             return blogInfoDatas.get(0).getBlogInfoItemData().size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Rows are built straight from blogInfoDatas, so no item object or id is exposed for any
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

        @Override
	public View getView(int i, View convertView, ViewGroup group) {
        final int position= i;
        ViewHolder viewHolder = null;
        if (convertView == null)
        {
        	convertView = layoutInflater.inflate(R.layout.blog_info_item, null);     
            viewHolder = new ViewHolder();        	
            viewHolder.imageView= (ImageView) convertView.findViewById(R.id.blog_info_imageView);
            viewHolder.blogInfo = (TextView) convertView.findViewById(R.id.blog_info_textView);  
            viewHolder.blogAuthor = (TextView) convertView.findViewById(R.id.blog_info_author);
            viewHolder.blogTitle = (TextView) convertView.findViewById(R.id.blog_info_title);
               convertView.setTag(viewHolder);
		 } else { 
			 viewHolder = (ViewHolder) convertView.getTag(); 
		 }
                // 最后一项只显示正文内容
                if (position == blogInfoDatas.get(0).getBlogInfoItemData().size()) {       	
                    	// The body-text row reuses the author TextView to show the content and
                    	// hides every other view.
                    	viewHolder.imageView.setVisibility(View.GONE);
                        viewHolder.blogInfo.setVisibility(View.GONE);
                        viewHolder.blogTitle.setVisibility(View.GONE);
                        viewHolder.blogAuthor.setVisibility(View.VISIBLE);
                        viewHolder.blogAuthor.setText(blogInfoDatas.get(0).getContent());
                } else {
                  if(position==0){
                        // Visibility is set for every view on each bind, because a recycled view
                        // may come from the body-text row, where the image and caption were
                        // hidden.
                        viewHolder.imageView.setVisibility(View.VISIBLE);
                        viewHolder.blogInfo.setVisibility(View.VISIBLE);
                        viewHolder.blogAuthor.setVisibility(View.GONE);
                        viewHolder.blogTitle.setVisibility(View.VISIBLE);
                        viewHolder.blogTitle.setText(blogInfoDatas.get(0).getTitle());
	      }else{
                        viewHolder.imageView.setVisibility(View.VISIBLE);
                        viewHolder.blogInfo.setVisibility(View.VISIBLE);
                        viewHolder.blogAuthor.setVisibility(View.GONE);
                        // The title is hidden on later rows so a view recycled from row 0 does not
                        // keep showing it.
                        viewHolder.blogTitle.setVisibility(View.GONE);
	      }
	      viewHolder.blogInfo.setText(blogInfoDatas.get(0).getBlogInfoItemData().get(position).getTitle());
		final String imgUrl = blogInfoDatas.get(0).getBlogInfoItemData().get(position).getImageUrl();
		// Appending the position keeps tags distinct even when several items share an image URL.
		final String imageTag= imgUrl+position;
		viewHolder.imageView.setTag(imageTag);
			Bitmap bitmap = asyncLoadImageService.loadBitmap(imgUrl, new AsyncLoadImageService.ImageCallback() {
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					// Looked up by tag rather than captured, since the view may now show another
					// row; a null result only prints a line and the image is not shown.
					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageTag);
					if (imageViewByTag != null) {					
                                    Bitmap rotateBitmap= rotateBitmap(imageBitmap);
                                    if(rotateBitmap!=null){
                                    imageViewByTag.setScaleType(ImageView.ScaleType.CENTER);
					imageViewByTag.setImageBitmap(rotateBitmap);
                                        } 
					}else{
                                         System.out.println("imageViewByTag为空");
                                        }
				}
			});
			// A null return leaves the loading drawable in place until the callback replaces it.
			if (bitmap !=null) {
			    Bitmap rotateBitmap= rotateBitmap(bitmap);
                            if(rotateBitmap!=null){
                                viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER);
				viewHolder.imageView.setImageBitmap(rotateBitmap);
                            }
			 } else {
                            viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER);
                            viewHolder.imageView.setImageResource(R.drawable.loading_other);	
			}                
                 } 	
		
		return convertView;
	}
	/**
	 * Scales without rotating: a bitmap wider than the stored width is shrunk by the same factor
	 * on both axes to fit, and any other bitmap is returned unchanged. For width 480, a 960x600
	 * bitmap gets scale 0.5 and becomes 480x300.
	 */
	private Bitmap rotateBitmap(Bitmap bm) {
		Bitmap rotateBitmap = bm;
		Matrix matrix = new Matrix();
		if (bm.getWidth() > width) {
			float scale = (float) (width) / bm.getWidth(); // 获取比例
			float scale1 = (float) (width) / bm.getWidth(); // 获取比例
			matrix.postScale(scale, scale1);
			// The final true asks createBitmap to filter while scaling, which smooths the shrunk
			// image.
			rotateBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		}
		return rotateBitmap;
	}
 
}
