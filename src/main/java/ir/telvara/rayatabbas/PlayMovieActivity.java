/*
 * Shows one video named by the "url" extra. If FanoosHelper reports the file as already saved, the
 * local copy under RayatAbbas in external storage plays inline in a VideoView and can be shared;
 * otherwise the download button appears only when the network is up. The share, download and
 * external-play buttons all route to the single onClick, where share and inline playback rebuild
 * the same local path from the URL's last segment.
 */
package ir.telvara.rayatabbas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import ir.telvara.rayatabbas.help.FanoosHelper;
import ir.telvara.rayatabbas.help.FanoosToast;
import ir.telvara.rayatabbas.items.AttachmentItems;

import java.io.File;
import java.util.ArrayList;

public class PlayMovieActivity extends Activity implements View.OnClickListener {
	Toolbar toolbar;
	TextView toolbartitle;
	private Typeface font;
	private Typeface fontb;
	private MediaController mediaControls;
	/**
	 * Position to seek to once the video is prepared; it is never changed in this class, so
	 * playback always starts from the beginning.
	 */
	private int position = 0;
	VideoView vw;
	String url;
	ProgressBar pb;
	FanoosHelper fh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_movie);
		font = Typeface.createFromAsset(getAssets(), "fonts/IRAN Sans.ttf");
		fontb = Typeface.createFromAsset(getAssets(), "fonts/IRAN Sans Bold.ttf");
		toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		toolbartitle = (TextView) findViewById(R.id.titletool);
		toolbartitle.setTypeface(fontb);
		toolbartitle.setText(getTitle());
		// The launching intent must carry extras; without any, getExtras returns null and this
		// line throws.
		url=getIntent().getExtras().getString("url");
		ImageView btn_share=(ImageView) findViewById(R.id.btnshre);
		btn_share.setOnClickListener(this);
		Button btn_playvideo=(Button) findViewById(R.id.btn_playvideo);
		btn_playvideo.setTypeface(font);
		btn_playvideo.setOnClickListener(this);
		Button btn_dwnld=(Button) findViewById(R.id.button2);
		btn_dwnld.setTypeface(font);
		btn_dwnld.setOnClickListener(this);
		vw = (VideoView)findViewById(R.id.videoView1);
		pb=(ProgressBar) findViewById(R.id.progressBar1);
		fh=new FanoosHelper(this,this);
		if(fh.fileExist(url)){
			FanoosToast.makeToast(this, getString(R.string.file_exist));
			vw.setVisibility(View.VISIBLE);
			btn_share.setVisibility(View.VISIBLE);
			btn_dwnld.setVisibility(View.GONE);
			// The progress bar stays visible until onPrepared hides it.
			pb.setVisibility(View.VISIBLE);
			btn_playvideo.setVisibility(View.GONE);
			if(mediaControls == null) {
		        mediaControls = new MediaController(this);
			}
			vw.requestFocus();
			vw.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
		        public void onPrepared(MediaPlayer mediaPlayer) {
		        	pb.setVisibility(View.GONE);
		            vw.seekTo(position);
		            // At position 0 playback starts at once; any other position would leave the
		            // video paused there.
		            if(position == 0){
		                vw.start();
		            }else{
		                vw.pause();
		            }                
		        }
		    });
			try {
	            vw.setMediaController(mediaControls);
	            // Local file is the URL's last path segment inside <external storage>/RayatAbbas,
	            // e.g. ".../clips/a.mp4" plays "<root>/RayatAbbas/a.mp4".
	            String fileName = Uri.parse(url).getLastPathSegment();
	    		String root = Environment.getExternalStorageDirectory().toString();
	            File myDir = new File(root + "/RayatAbbas");
	            vw.setVideoURI(Uri.parse("file://"+myDir.getPath()+"/"+fileName));
		    } catch (Exception e) {
		        e.printStackTrace(); 
		    }
		}else{
			// Not saved yet: no inline player or share, and the download button only when online.
			vw.setVisibility(View.GONE);
			btn_share.setVisibility(View.GONE);
			pb.setVisibility(View.GONE);
			if(fh.isNetworkAvailable()){
				btn_dwnld.setVisibility(View.VISIBLE);
			}else{
				btn_dwnld.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnshre:
			Intent shareIntent =new Intent(Intent.ACTION_SEND);
			shareIntent.setType("video/mp4");
			// Rebuilds the same local path as inline playback, so the shared file is the one that
			// plays.
			String fileName = Uri.parse(url).getLastPathSegment();
    		String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + "/RayatAbbas");
			shareIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.parse("file://"+myDir.getPath()+"/"+fileName));
			startActivity(Intent.createChooser(shareIntent, getString(R.string.share_sound)));
			break;
		case R.id.button2:
			// The URL is wrapped in a one-item attachment list because SaveAllAttaches takes a
			// list.
			AttachmentItems item=new AttachmentItems();
			item.setUrl(url);
			ArrayList<AttachmentItems> list=new ArrayList<AttachmentItems>();
			list.add(item);
			fh.SaveAllAttaches(list);
			break;
		case R.id.btn_playvideo:
			// Streams the remote URL in an app the user picks, rather than the local copy.
			Intent vplayerIntent = new Intent(
			Intent.ACTION_VIEW,Uri.parse(url));
			vplayerIntent.setDataAndType(Uri.parse(url), "video/mp4");
			startActivity(Intent.createChooser(vplayerIntent, getString(R.string.play_with)));
			break;
		default:
			break;
		}
		
	}
	
}
