/*
 * Downloads an image from a URL into a file named imageName under the local directory given at
 * construction. downloadImage rejects a null or empty URL, then writeTimes makes up to three
 * attempts, opening a fresh stream from the URL each time. writeImage copies that stream into the
 * file, creating the directory first when it is missing.
 */
package com.pelnelio.oohaction.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class ImageDownload {

	private String mLocalPath;
	
	public ImageDownload(String localPath)
	{
		mLocalPath = localPath;
	}
	
	public boolean downloadImage(String imageUrl, String imageName)
	{
		try
		{
			if (imageUrl != null && !("".equals(imageUrl)))
			{
				return writeTimes(3, imageUrl, imageName);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	private boolean writeTimes(int times, String imageUrl, String imageName) throws Exception
	{
		boolean flag = false;
		for (int i = 0; i < times; i++)
		{
			// An exception from opening the stream is not caught in this loop, so it ends every
			// remaining attempt and downloadImage returns false.
			flag = writeImage(new URL(imageUrl).openStream(), imageName);
			if (flag)
			{
				break;
			}
		}
		return flag;
	}
	
	private boolean writeImage(InputStream input, String imageName)
	{
		boolean flag = false;
		FileOutputStream output = null;
		File file = null;
		try
		{
			File basePath = new File(mLocalPath);
			if (!basePath.exists())
			{
				if (!basePath.mkdirs())
				{
					return flag;
				}
			}
			file = new File(basePath, imageName);
			if (!file.exists())
			{
				file.createNewFile(); 
			}
			// FileOutputStream truncates an existing file, so a retry overwrites the earlier bytes
			// rather than appending to them.
			output = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int size = 0;
			while((size = input.read(buffer)) != -1)
			{
				output.write(buffer, 0, size);
			}
			flag = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// drop the partly written file
			if (file != null)
			{
				try
				{
					file.delete();
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}
		}
		finally
		{
			try
			{
				if (output != null)
				{
					output.close();
				}
				if (input != null)
				{
					input.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return flag;
	}
}
