/*
 * Copies a raw resource to dir/fileName only if that file does not exist yet, and shows a toast
 * with the saved path. It returns (true, file Uri) after a copy, (true, null) when the file was
 * already there, and (false, null) on any I/O error.
 */
package com.mitarix;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileSaver {
	public static Pair<Boolean,Uri> SaveResourceFile(Context context, int resource,File dir,String fileName) {
		InputStream fIn = context.getResources().openRawResource(resource);
		byte[] buffer = null;
		if(!dir.exists()){
			dir.mkdirs();
		}
		File saveFile = new File(dir,fileName);
		if(!saveFile.exists()){
			try {
				// The buffer is sized from available() and filled by a single read call.
				int size = fIn.available();
				buffer = new byte[size];
				fIn.read(buffer);
				fIn.close();
			} catch (IOException e) {
				return new Pair<Boolean,Uri>(false,null);
			}
			try (FileOutputStream save = new FileOutputStream(saveFile)) {
				save.write(buffer);
				save.flush();
				save.close();
				String absPath = saveFile.getAbsolutePath();
				Toast.makeText(context,"File Saved As : "+absPath,Toast.LENGTH_SHORT).show();
			} catch (FileNotFoundException e) {
				return new Pair<Boolean,Uri>(false,null);
			} catch (IOException e) {
				return new Pair<Boolean,Uri>(false,null);
			}
			Uri uri = Uri.parse("file://"+saveFile);
			return new Pair<Boolean,Uri>(true,uri);
		}else{
			return new Pair<Boolean,Uri>(true,null);
		}
	}
}
