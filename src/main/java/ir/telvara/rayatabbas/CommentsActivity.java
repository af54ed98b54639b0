/*
 * Shows the comments of one post and lets the user submit a new one. The post id arrives as the
 * "id" int extra and is shared by two tasks. LoadComments fetches comments into the items field
 * and binds them through ItemsAdapter. CommentSubmition posts a comment and then starts a fresh
 * LoadComments. The toolbar menu opens the submit dialog only after the first load has finished,
 * and rows render comment bodies as HTML.
 */
package ir.telvara.rayatabbas;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.telvara.rayatabbas.help.FanoosHelper;
import ir.telvara.rayatabbas.help.FanoosToast;
import ir.telvara.rayatabbas.items.CommentItems;

import java.util.ArrayList;

public class CommentsActivity extends Activity implements AdapterView.OnItemClickListener {

	ListView list;
	Toolbar toolbar;
	int id;
	String comment_status;
	TextView toolbartitle;
	private Typeface font, fontb;
	ProgressBar pb;
	ArrayList<CommentItems> items;
	ItemsAdapter adapter;
	FanoosHelper fh;
	LoadComments task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments);
		font = Typeface.createFromAsset(this.getAssets(), "fonts/IRAN Sans.ttf");
		fontb = Typeface.createFromAsset(this.getAssets(),
				"fonts/IRAN Sans Bold.ttf");
		// The caller must supply extras. The id picks which post's comments are loaded and which
		// post new comments are sent to.
		id = this.getIntent().getExtras().getInt("id");
		comment_status = this.getIntent().getExtras()
				.getString("comment_status");
		// Called after the fonts are loaded because it applies fontb to the title.
		InitToolbar();
		fh = new FanoosHelper(this);

		pb = (ProgressBar) findViewById(R.id.progressBar1);
		list = (ListView) findViewById(R.id.listView1);
		list.setOnItemClickListener(this);
		task = new LoadComments();
		if (fh.isNetworkAvailable()) {
			task.execute();
		} else {
			FanoosToast.makeToast(this, getString(R.string.no_internet));
		}
	}

	private void InitToolbar() {
		toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		toolbartitle = (TextView) findViewById(R.id.titletool);
		toolbartitle.setTypeface(fontb);
		toolbartitle.setText(getTitle());
		toolbar.inflateMenu(R.menu.comments);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				try {
					// Gating on FINISHED keeps the dialog closed while the list is loading. If the
					// first load never started because the device was offline, the status stays
					// PENDING and only the wait toast appears.
					if (task.getStatus() == AsyncTask.Status.FINISHED) {
						InsertComment();
					} else {
						FanoosToast.makeToast(CommentsActivity.this,getString(R.string.please_wait));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return true;
			}

		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This cancels only the first load; a LoadComments started after a submission is not held
		// in this field.
		task.cancel(true);

	}

	/**
	 * Builds a title-less dialog with a transparent window background that holds name, email and
	 * content fields. A submission starts only when all three fields pass validation.
	 */
	private void InsertComment() {
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		// requestWindowFeature has to come before setContentView, because Android rejects window
		// features requested after content is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_subcomment);

		final EditText et_name = (EditText) dialog.findViewById(R.id.editText1);
		et_name.setTypeface(font);
		final EditText et_email = (EditText) dialog
				.findViewById(R.id.editText2);
		et_email.setTypeface(font);
		final EditText et_content = (EditText) dialog
				.findViewById(R.id.editText3);
		et_content.setTypeface(font);
		final Button sub_comm = (Button) dialog.findViewById(R.id.button1);
		sub_comm.setTypeface(fontb);
		sub_comm.setOnClickListener(new View.OnClickListener() {
			public final boolean isValidEmail(CharSequence target) {
				if (target == null) {
					return false;
				} else {
					return Patterns.EMAIL_ADDRESS.matcher(target).matches();
				}
			}

			@Override
			public void onClick(View arg0) {
				// Every field is checked without returning early, so all errors show at once. For
				// example, an empty name and a malformed email both get error marks in one tap.
				boolean allisok = true;
				if (et_name.getText().toString().isEmpty()) {
					et_name.setError(getString(R.string.name_error));
					allisok = false;
				}
				if (et_email.getText().toString().isEmpty()) {
					et_email.setError(getString(R.string.email_error));
					allisok = false;
				} else if (!isValidEmail(et_email.getText())) {
					et_email.setError(getString(R.string.email_verify_error));
					allisok = false;
				}
				if (et_content.getText().toString().isEmpty()) {
					et_content.setError(getString(R.string.content_error));
					allisok = false;
				}
				if (allisok) {
					// Leading and trailing whitespace is stripped before the values are sent.
					String name = et_name.getText().toString().trim();
					String email = et_email.getText().toString().trim();
					String content = et_content.getText().toString().trim();
					// The dialog is handed to the task so that it can close the dialog once the
					// server replies without error.
					new CommentSubmition(dialog, name, email, content)
							.execute();

				}
			}
		});

		dialog.show();

	}

	@Override
	public void onItemClick(AdapterView<?> ad, View v, int position, long arg3) {

	}

	public class CommentSubmition extends AsyncTask<String, String, String> {

		private ProgressDialog progressDialog = new ProgressDialog(
				CommentsActivity.this);
		String result;
		Dialog d;
		String name;
		String email;
		String content;

		public CommentSubmition(Dialog dialog, String name, String email,
				String content) {
			this.name = name;
			this.email = email;
			this.content = content;

			d = dialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.please_wait));
			// Non-cancellable, so input is blocked until the submission returns.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Runs off the UI thread. The helper's string reply is stored in the result field
			// because the task's return value is always null.
			result = fh.CommentSubmit(id, name, email, content);

			return null;
		}

		@Override
		protected void onPostExecute(String jstring) {
			super.onPostExecute(result);

			// The reply picks the outcome. "error" keeps the dialog open with its entered text so
			// the user can retry. "pending" and any other reply close the dialog with a matching
			// toast.
			if (result.equals("error")) {
				FanoosToast.makeToast(CommentsActivity.this,getString(R.string.error_subcomm));

			} else if (result.equals("pending")) {
				FanoosToast.makeToast(CommentsActivity.this,getString(R.string.subcomm_pending));
				d.dismiss();
			} else {
				FanoosToast.makeToast(CommentsActivity.this,getString(R.string.subcomm_ok));
				d.dismiss();
			}
            // The comment list is reloaded after every reply, including "error".
            progressDialog.dismiss();
            (new LoadComments()).execute();

		}

	}

	private class ItemsAdapter extends ArrayAdapter<CommentItems> {
		ArrayList<CommentItems> data;

		public ItemsAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<CommentItems> objects) {
			super(context, resource, textViewResourceId, objects);
			data = objects;

		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.listitem_comments, parent,
					false);
			TextView name = (TextView) view.findViewById(R.id.textView1);
			name.setTypeface(fontb);
			TextView date = (TextView) view.findViewById(R.id.textView2);
			date.setTypeface(font);
			CommentItems item = data.get(position);
			name.setText(item.getName());
			date.setText(item.getDate());
			TextView comment = (TextView) view.findViewById(R.id.textView3);
			comment.setTypeface(font);
			// Content is parsed as HTML, so markup in a comment body is rendered rather than shown
			// as text. The one-argument fromHtml is what the deprecation suppression covers.
			comment.setText(Html.fromHtml(item.getContent()));
			return view;

		}

	}

	private class LoadComments extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Replaces the items field on a worker thread. onPostExecute then builds a new adapter
			// from it rather than updating the old one.
			items = fh.GetPostComments(id);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The layout and text id given here only satisfy the base constructor, since getView
			// inflates listitem_comments itself.
			adapter = new ItemsAdapter(CommentsActivity.this,
					R.layout.listitem_catlist, R.id.textView1, items);
			list.setAdapter(adapter);
			pb.setVisibility(View.GONE);
		}

	}
}
