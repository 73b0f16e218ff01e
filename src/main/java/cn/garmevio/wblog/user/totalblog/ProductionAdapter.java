/*
 * Binds a list of production records to list rows, each showing a title and an image fetched
 * through an asynchronous loader. Rows are recycled: a holder with the row's child views is stored
 * as the row's tag. The image view's own tag is set to the record's image URL. The loader's
 * callback may arrive after the row has been reused, so it finds its target by scanning the list's
 * visible children for that URL tag. A cached bitmap is shown at once; otherwise a placeholder
 * shows until the callback delivers the image.
 */
package cn.garmevio.wblog.user.totalblog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.wblog.plaza.service.AsyncLoadImageService;
import cn.garmevio.wblog.R;

import java.util.List;

public class ProductionAdapter extends BaseAdapter {
	
	private List<ProductionData> productionDatas;
	private LayoutInflater layoutInflater;
	public AsyncLoadImageService asyncLoadImageService;
	/**
	 * Kept so the image callback can search the rows currently on screen instead of writing into a
	 * holder that may since have been bound to another position.
	 */
	private ListView listView;
	
	public ProductionAdapter(Activity activity,List<ProductionData> productionDatas,ListView listView) {
		
		this.productionDatas = productionDatas;
		layoutInflater = activity.getLayoutInflater();
		asyncLoadImageService = new AsyncLoadImageService(activity,false,false);
		this.listView = listView;
	}
	
	@Override
	public int getCount() {
		return productionDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return productionDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes if items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Holder holder;
		// A null convertView means no row is available for reuse, so a new one is inflated and its
		// child lookups are cached once in the holder.
		if(convertView == null)
		{
			holder = new Holder();
			
			convertView = layoutInflater.inflate(R.layout.productionitem, null);
			
			holder.productionView = (ImageView)convertView.findViewById(R.id.production_image);
			holder.productionTitleText = (TextView)convertView.findViewById(R.id.production_title);
			
			convertView.setTag(holder);
		}
		else {
			holder = (Holder)convertView.getTag();
		}
		
		String imageUrl = productionDatas.get(position).getImageUrl();
		
		// The tag is set before any loading, even for a null or empty URL, so a recycled view
		// stops carrying its previous URL and a late callback for that URL no longer matches it.
		holder.productionView.setTag(imageUrl);
		if(imageUrl != null && !"".equals(imageUrl)){
			
			Bitmap cacheBitmap = asyncLoadImageService.loadBitmap(imageUrl, new AsyncLoadImageService.ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					
					// Matches tags with equals(), so each visible row whose image view is tagged
					// with the loaded URL gets the bitmap.
					for(int i = 0; i < listView.getChildCount(); i++)
					{
						// This returns null for rows whose image view carries a different URL, so
						// only rows still showing this URL are updated.
						ImageView imageView = (ImageView)listView.getChildAt(i).findViewWithTag(imageUrl);
						
						if(imageView != null)
						{
							imageView.setImageBitmap(imageBitmap);
						}
					}
				}
			});
			
			if(cacheBitmap != null)
			{
				holder.productionView.setImageBitmap(cacheBitmap);
			}else {
				// The placeholder clears any bitmap left from the row's previous position until
				// the callback replaces it.
				holder.productionView.setImageResource(R.drawable.nothing);
			}
		}else {
			holder.productionView.setImageResource(R.drawable.nothing);
		}
		
		holder.productionTitleText.setText(productionDatas.get(position).getTitle());
		
		return convertView;
	}
	
	static class Holder
	{
		ImageView productionView;
		TextView productionTitleText;
	}
}
