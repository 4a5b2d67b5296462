package com.minevel.GenericViews;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.minevel.CoreServices.ACoreServices;
import com.minevel.CoreServices.CoreGlobalSettings;
import com.minevel.CoreServices.DebugClass;
import com.minevel.CoreServices.SecuredStorage;
import com.minevel.DataManagement.DataRequest;
import com.minevel.DataManagement.DataSourceDelegate;
import com.minevel.DataSources.MultiFileDataSource;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.Action;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.ImageUtilities;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Utilities.xActionManager;
import com.minevel.Views.BGColorTransitionDrawable;
import com.minevel.Views.CustomMenu;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public abstract class GenericViewController extends RelativeLayout implements DataSourceDelegate, CustomMenu.OnMenuItemSelectedListener {
	
	public GenericViewController parent;
	public MainActivity parentActivity;
	public HashMap<String, Object> configs = null;
	ArrayList<HashMap<String, Object>> buttons;
	public ArrayList<HashMap<String, Object>> elements;
	public int selectedItem = -1;
	public String avi;
	
	public void ei_send_(ArrayList<String> args) {
		GlobalSettings.aviaryEditSend = new NavigatorController(parentActivity);
		if(!GlobalSettings.aviaryEditSend.started) {
			GlobalSettings.aviaryEditSend.delegate = this;
			
			DataRequest r = new DataRequest(args.get(1), GlobalSettings.aviaryEditSend, localizedString("Loading")); 
			
			GlobalSettings.aviaryEditSend.request = r;
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void addScripts() {
		DebugClass.Log("adding js");
		if(functions == null) { return; }
		if(functions.size() == 0) { return; }
		
		String js = "<script>\r";
		
		js += "function aps_url(url){var iframe = document.createElement(\"IFRAME\");iframe.setAttribute(\"src\", url);document.documentElement.appendChild(iframe);iframe.parentNode.removeChild(iframe);iframe = null;}\r";
		
		for(int i=0; i < functions.size(); i++) {
			HashMap<String, Object> fn = functions.get(i);
			
			js += "function " + fn.get("name") + "(";
			
			if(fn.get("args") != null) {
				js += fn.get("args").toString().replace("::", ",");
			}
			
			js += ") {";
			js += fn.get("content");
			js += "\r}\r";
		}
		
		js += "</script>";
		
		String toLog = "Adding functions: "+js.replace("\r", "").replace("\n","").replace("\r\n","");
		DebugClass.Log(toLog);
		
		if(functionsContainer != null) { functionsContainer = null; }
		functionsContainer = new WebView(parentActivity);
		functionsContainer.getSettings().setJavaScriptEnabled(true);
		functionsContainer.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onLoadResource(WebView view, String url) {
				if(url.startsWith("minevel-act")) {
					HashMap<String, Object> query = new HashMap<String, Object>();

					Uri myUri = Uri.parse(url);
					if(myUri.getHost() != null)	{ query.put("a", myUri.getHost().replace(".", "_")); }

					if(myUri.getQuery() != null) {
		    			String act_fn = GenericViewController.getVarValueString(query, query, "a", null);
		    			if(act_fn != null) {
		    				if(!act_fn.endsWith("_")) {
		    					act_fn += "_";
		    				}
		    				query.put("a", act_fn);
		    			}
		    			
		    			List<NameValuePair> params = URLEncodedUtils.parse(URI.create(url.replaceAll(" ", "%20")), "UTF-8");
		    			
		    			// Check if single parameter, treat as pr
		    			if(params.size() == 1 && params.get(0).getValue() == null) {
		    				query.put("pr", params.get(0).getName());
		    			}
		    			else {
		    				for(int i=0; i < params.size(); i++) {
		    	    			NameValuePair param = params.get(i);
		    	    			query.put(param.getName(), param.getValue());
		    	    		}
		    			}
		    		}
					
					Action act = ActionManager.actionFromDictionary(query);
					act.target = GenericViewController.this;
					
					if(myUri.getFragment() != null) {
						act.targetAvi = myUri.getFragment();
					}

					ActionManager.getInstance().performAction(act);
				}
				else if(url.startsWith("tel:")) {
					call_(new ArrayList<String>(Arrays.asList(new String[] {url.substring(4)})));
				}
				else if(url.startsWith("mailto:")) {
					MailTo mt = MailTo.parse(url);
					e_t_b_(new ArrayList<String>(Arrays.asList(new String[] {mt.getTo(), mt.getSubject(), mt.getBody()})));
				}				
				
				view.stopLoading();
			}
			
		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		        Toast.makeText(parentActivity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
		    }
		});
		functionsContainer.loadDataWithBaseURL("file:///android_asset/", js, "text/html", "UTF-8", null);
	} 
	
	// Escapes a value for use inside a single-quoted JavaScript string
	private static String escapeJs(String value) {
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
	}
	
	public void func_(ArrayList<String> args) {
		if(functionsContainer == null) {
			DebugClass.Log("No functions defined!");
			return;
		}
		
		if(args.size() == 0) {
			DebugClass.Log("Function name required!");
			return;
		}
		
		String function = new String();
		String functionName = args.remove(0);
		ArrayList<String> arguments = new ArrayList<String>();
		
		for(int i=0; i < args.size(); i++) {
			String argument = args.get(i);
			if(argument == null) { argument = ""; }
			
			if(argument.contains("[gid:")) {
				HashMap<String, Object> formData = UtilitiesClass.dataForForm(argument.replace("[gid:", "").replace("]", ""));
				
				argument = "{";
				for (Map.Entry<String, Object> entry : formData.entrySet()) {
					argument += entry.getKey() + ":'" + escapeJs(String.valueOf(entry.getValue())) + "',";
				}
				argument += "}";
				
				arguments.add(argument);
			}
			else if(argument.contains("[key:")) {
				HashMap<String, Object> secStore = SecuredStorage.getSecuredBundle("datastore");
				
				if(secStore == null) { secStore = new HashMap<String, Object>(); }
				Object data = secStore.get(argument.replace("[key:", "").replace("]", ""));
				
				if(data != null) {
					String d = data.toString();
					arguments.add("'"+escapeJs(d)+"'");
				}
				else {
					arguments.add("''");
				}
			}
			else if(argument.contains("[elements]")) {			
				Gson gson = new Gson();
				arguments.add(gson.toJson(elements));
				
			}
			else if(argument.contains("[favc:")) {
				String category = argument.replace("[favc:", "").replace("]", "");
				ArrayList<HashMap<String,Object>> cfavs = (ArrayList<HashMap<String,Object>>) ACoreServices.getFromSharedPreferences("appc_favs"+category, new ArrayList<HashMap<String,Object>>());
		    	String jsonString = (new Gson()).toJson(cfavs).toString();
				
				arguments.add(jsonString);
			}
			else {
				arguments.add("'"+escapeJs(argument)+"'");
			}
		}
		
		function += functionName+"(";
		function += UtilitiesClass.implode(arguments, ",");
		function += ")";
		
		DebugClass.Log("Calling function: "+function);
		functionsContainer.loadUrl("javascript:"+function+";");
	}
	
	public void si_(ArrayList<String> args) {
		new Thread() {
		    public void run() {
		    	File internalFile = new File(Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_PICTURES+"/"+System.currentTimeMillis()+".png");
				FileOutputStream fos= null;
				BufferedOutputStream bos = null;
				
				try {
					internalFile.mkdirs();
					internalFile.delete();
					internalFile.createNewFile();
					
					// Put bitmap to file
					fos = new FileOutputStream(internalFile);
					bos = new BufferedOutputStream(fos);
					
					// Wait for image to download				
					Bitmap pic;
					try {
						pic = (Bitmap) (new ImageUtilities()).new imageNamed().execute(new ImageManager.ImageRequest(args.get(0))).get();
						pic.compress(Bitmap.CompressFormat.PNG, 100, bos); 
						bos.flush();
						
						// Add to media library
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					    Uri contentUri = Uri.fromFile(internalFile);
					    mediaScanIntent.setData(contentUri);
					    parentActivity.sendBroadcast(mediaScanIntent);
					  
					    parentActivity.runOnUiThread(new Runnable() {
				            public void run() {
				                Toast.makeText(GlobalSettings.currentView.parentActivity, "Photo saved", Toast.LENGTH_SHORT).show();
				            }
				        });
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					} catch (ExecutionException e1) {
						e1.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					DebugClass.Log("FNF EX: "+e.toString());
				} catch (IOException e) {
					DebugClass.Log("IO EX: "+e.toString());
				}
				finally {
					if(bos != null) { try { bos.close(); } catch (IOException e) { } }
					if(fos != null) { try { fos.close(); } catch (IOException e) { } }
				}
		    }
		}.start();
	}
	
	public void sbc_(ArrayList<String> args) {
		args.add("0");
		sbc_d_(args);
	}
	
	@SuppressLint("NewApi")
	public void sbc_d_(ArrayList<String> args) {
		ColorDrawable[] color = {   new ColorDrawable(UtilitiesClass.getColorFromString(configs.get("bc").toString())),
	        						new ColorDrawable(UtilitiesClass.getColorFromString(args.get(0)))};   
	                                                        
		BGColorTransitionDrawable trans = new BGColorTransitionDrawable(color, Integer.parseInt(args.get(1)));
		
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) { setBackgroundDrawable(trans); }
		else { setBackground(trans); }
		
		trans.changeColor();

		configs.put("bc", args.get(0));
		configs.remove("bi");
		configs.remove("lbi");
		configs.remove("bv");
	}
	
	public Action genericAction;
	
	public void select_(ArrayList<String> args) {
		int itemPos = Integer.parseInt(args.get(0));
		
		if(elements == null || itemPos < 0 || itemPos >= elements.size()) { DebugClass.Log("Out of bounds!"); }
		else {
			selectedItem = itemPos;
			
			ActionManager.getInstance().performAction(ActionManager.actionFromDictionary(elements.get(itemPos)), this, genericAction);
		}
	}
	
	public void ai_(ArrayList<String> args) {
		parentActivity.runOnUiThread(new Runnable() {
            public void run() {
				HashMap<String, Object> aConfigs = new HashMap<String, Object>();
				aConfigs.put("title", GenericViewController.localizedString("Post"));
				aConfigs.put("al", "l");
				aConfigs.put("gid", "ai_addarticle");
	
				ArrayList<HashMap<String, Object>> aElements = new ArrayList<HashMap<String, Object>>();
	
				HashMap<String, Object> temp = new HashMap<String, Object>();
				temp.put("key", "title");
				temp.put("type", "tf");
				temp.put("plh", "title");
				temp.put("res", "yes");
				aElements.add(temp);
				
				temp = new HashMap<String, Object>();
				temp.put("type", "g");
				aElements.add(temp);
				
				temp = new HashMap<String, Object>();
				temp.put("key", "desc");
				temp.put("type", "ta");
				temp.put("tah", "50");
				temp.put("res", "yes");
				aElements.add(temp);
				
				temp = new HashMap<String, Object>();
				temp.put("type", "g");
				aElements.add(temp);
				
				temp = new HashMap<String, Object>();
				temp.put("key", "image");
				temp.put("type", "i");
				temp.put("title", GenericViewController.localizedString("Attach image"));
				temp.put("res", "yes");
				aElements.add(temp);
				
				ArrayList<HashMap<String, Object>> aButtons = new ArrayList<HashMap<String, Object>>();
				
				HashMap<String, Object> btn = new HashMap<String, Object>();
				btn.put("a", "closeModal");
				btn.put("p", "ln");
				btn.put("t", GenericViewController.localizedString("Cancel"));
				btn.put("br", "yes");
				aButtons.add(btn);
				
				btn = new HashMap<String, Object>();
				btn.put("a", "addarticle");
				btn.put("pr", args.get(0));
				btn.put("p", "rn");
				btn.put("t", GenericViewController.localizedString("Send"));
				btn.put("br", "yes");
				aButtons.add(btn);
	
				FormViewController ai = new FormViewController(parentActivity);
				ai.configs = aConfigs;
				ai.elements = aElements;
				ai.buttons = aButtons;
				
				ai.initialize();
				parentActivity.modal(ai, avi);
			}
		});
	}
	
	public void post_(ArrayList<String> args) {
		parentActivity.runOnUiThread(new Runnable() {
            public void run() {
				HashMap<String, Object> aConfigs = new HashMap<String, Object>();
				aConfigs.put("title", GenericViewController.localizedString("Add Post"));
				aConfigs.put("al", "l");
				aConfigs.put("gid", "post_addarticle");
	
				ArrayList<HashMap<String, Object>> aElements = new ArrayList<HashMap<String, Object>>();
	
				HashMap<String, Object> temp = new HashMap<String, Object>();
				temp.put("key", "desc");
				temp.put("type", "ta");
				temp.put("tah", "50");
				temp.put("res", "yes");
				aElements.add(temp);
				
				ArrayList<HashMap<String, Object>> aButtons = new ArrayList<HashMap<String, Object>>();
				
				HashMap<String, Object> btn = new HashMap<String, Object>();
				btn.put("a", "closeModal");
				btn.put("p", "ln");
				btn.put("t", GenericViewController.localizedString("Cancel"));
				btn.put("br", "yes");
				aButtons.add(btn);
				
				btn = new HashMap<String, Object>();
				btn.put("a", "addpost");
				btn.put("pr", args.get(0));
				btn.put("p", "rn");
				btn.put("t", GenericViewController.localizedString("Send"));
				btn.put("br", "yes");
				aButtons.add(btn);
	
				FormViewController ai = new FormViewController(parentActivity);
				ai.configs = aConfigs;
				ai.elements = aElements;
				ai.buttons = aButtons;
				
				parentActivity.modal(ai, avi);
			}
		}); 
	}
	
	ArrayList<HashMap<String, Object>> functions;
	private WebView functionsContainer;
	
	public void addarticle(ArrayList<String> args) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("act", "addarticle");
		data.put("cat", args.get(0));
		data.putAll(UtilitiesClass.dataForForm("ai_addarticle"));
		
		xActionManager.getInstance().postXActionWithData(data, this, DataRequest.APSHudType.kAPSHudTypeNone);
		
		closeModal(null);
		parent.qrefresh(null);
	}
	
	public void addpost(ArrayList<String> args) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("act", "addpost");
		data.put("cat", args.get(0));
		data.putAll(UtilitiesClass.dataForForm("post_addarticle"));
		
		xActionManager.getInstance().postXActionWithData(data, this, DataRequest.APSHudType.kAPSHudTypeNone);
		
		closeModal(null);
		parent.qrefresh(null);
	}

	private String bi;
	private String lbi;
	
	public String backgroundImage() {
		String _bi = null;
		if(GlobalSettings.currentOrientationIsLandscape) {
			if(lbi != null) {
				_bi = lbi;
			}
			else if(bi != null) {
				_bi = bi;
			}
		}
		else {
			if(bi != null) {
				_bi = bi;
			}
		}
		
		return _bi;
	}
	
	public void rfiles_(ArrayList<String> args) {
		for (String file : args) {
			if(file != null) {
				String base = CoreGlobalSettings.getIntFilesDir();
				String folder = base+file;
				if(!isInsideFolder(base, folder)) {
					DebugClass.Log("Invalid folder: "+file);
					continue;
				}
				String[] filesResource = (new File(folder)).list();
				if(filesResource != null) {
					ArrayList<String> resourcePaths = new ArrayList<String>(Arrays.asList(filesResource));
					
					for(int j=0; j < resourcePaths.size(); j++) {
						 (new File(folder, resourcePaths.get(j))).delete();
					}
				}
			}
		}
	}
	
	private static boolean isInsideFolder(String base, String path) {
		try {
			String basePath = new File(base == null ? "" : base).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	private Action pendingAction = null;
	
	public void getfiles_(ArrayList<String> args) {
		// Four arguments per file (url, title, thumb, folder),
		// optionally followed by an action and its params
		if(!(args.size() % 4 == 0 || (args.size()-2) % 4 == 0)) { DebugClass.Log("Invalid number of arguments!"); return; }
		
		pendingAction = null;
		int fcount;
		

		if((args.size()-2) % 4 == 0) {
			fcount = (args.size()-2)/4;
			pendingAction = new Action();
			pendingAction.action = args.get(args.size()-2);
			pendingAction.params = args.get(args.size()-1).replace("__", "::");
		}
		else {
			fcount = args.size()/4;
		}
		
		ArrayList<MultiFileDataSource.FileRequest> resources = new ArrayList<MultiFileDataSource.FileRequest>(); 
		for (int i=0; i < fcount; i++) {
			DebugClass.Log("File to retrieve: "+args.get((i*4)));
			MultiFileDataSource.FileRequest r = new MultiFileDataSource.FileRequest();
			r.url = args.get((i*4));
			r.title = args.get((i*4)+1);
			String thumb = args.get((i*4)+2);
			if(thumb == null || thumb.length() <= 0) { thumb = null; }
			r.thumb = thumb;
			r.folder = args.get((i*4)+3);
			
			resources.add(r);
		}
		
		MultiFileDataSource filedataSource = new MultiFileDataSource(this, "resourcesDownloaded");
		filedataSource.downloadResources(resources);
	}
	
	public void resourcesDownloaded() {	
		if(pendingAction != null) {
			ActionManager.getInstance().performAction(pendingAction, this);
			pendingAction = null;
		}
	}
	
	public void vdoc_t_(ArrayList<String> args) {
		// If can be converted to URL then download resource first
		URL url = null;
		try {
			url = new URL(args.get(0));
			if(url != null && url.getProtocol() != null && url.getHost() != null) {
				// Download into the temp folder
				String title = "doc-"+(new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.US)).format(new Date())+"."+args.get(1);
				
				MultiFileDataSource filedataSource = new MultiFileDataSource(this, "presentDocumentPreviewWithUrl");
				MultiFileDataSource.FileRequest r = new MultiFileDataSource.FileRequest();
				r.url = args.get(0);
				r.title = title;
				r.folder = "temp";
				
				filedataSource.downloadResources(new ArrayList<MultiFileDataSource.FileRequest>(Arrays.asList(new MultiFileDataSource.FileRequest[] {r})));
			}
		} catch (Exception e) { }
		
		if(url == null) {
			File fn = new File(args.get(0));
			if(fn.exists()) {
				presentDocumentPreviewWithUrl(args.get(0));
			}
			else {
				alert_(new ArrayList<String>(Arrays.asList(new String[] {"Document not found!"})));
			}
		}
	}
	
}
