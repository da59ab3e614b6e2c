/*
 * Reads and writes piano recordings, which are stored as text files in a tracks folder under the
 * app's files directory. Each file has a tag line, a name line and, for the current tag, a
 * duration line. These are followed by one char holding the item count, then the notes, and then
 * an end char. LoadTracksList gathers names and paths, ChangeTrackName rewrites a file under a new
 * name, SaveTrackToFile stores a new recording under a unique name, and LoadTrack parses the file
 * in LoadTrack.fTrack into the g_loaded fields.
 */
package com.valnora.bestpianokeyboard.filemanage;

import android.content.Context;

import com.valnora.bestpianokeyboard.R;
import com.valnora.bestpianokeyboard.tracks.LoadTrack;
import com.valnora.bestpianokeyboard.tracks.LoadTrackItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class TracksTools
{
	/**
	 * Tags are matched with contains, so any first line that includes either text counts as a
	 * track. Old-tag files have no duration line, and they store their notes as raw chars instead
	 * of decimal text.
	 */
	public static final String OLD_TRACK_TAG = "PianoTrack_v1.0";
	public static final String TRACK_TAG = "pianomusic";
	
	/**
	 * Set by LoadTrack. The duration is only assigned for current-tag files, so after loading an
	 * old-tag file it keeps its earlier value.
	 */
	public Vector<RecordItem> g_loadedTrackData;
	public String 	  g_loadedTrackName;
	public String		g_loadedTrackDuration;
	
	Context m_Context;

	
	public TracksTools(Context context)
	{
		m_Context = context;
	}
	
	

	/*
	 * Load names of tracks from directory
	 */
	
	public Vector<LoadTrackItem> LoadTracksList()
	{
		// The leading slash still resolves under getFilesDir. mkdirs creates the folder on first
		// use and does nothing if it already exists.
		File dir = new File(m_Context.getFilesDir(), "/tracks");
		
		dir.mkdirs();
		
		if(dir.isDirectory())
		{
			String[] files = dir.list();
			
			// dir.list gives null on an I/O error, and that null is passed on just like a missing
			// directory.
			if(files == null)
				return null;
			
			Vector<LoadTrackItem> vect = new Vector<LoadTrackItem>();
			
			// Only each file's header is read. If a read throws, the error is logged and the loop
			// moves on to the next file.
			for(String file : files)
			{
				try
				{
					File ifile = new File(dir,file);
					BufferedReader ir = new BufferedReader(new FileReader(ifile));	
					
					// An empty file has no first line and is left out of the list.
					String sTag = ir.readLine();
					if(sTag != null && (sTag.contains(TracksTools.TRACK_TAG) || sTag.contains(TracksTools.OLD_TRACK_TAG)))
					{
						LoadTrackItem item = new LoadTrackItem();
						item.name = ir.readLine();
						// Old-tag files have no duration line, so their duration is null.
						if(sTag.contains(TracksTools.TRACK_TAG))
							item.duration = ir.readLine();
						else
							item.duration = null;
						item.path = ifile.getAbsolutePath();
						
						vect.add(item);
					}
					
					ir.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				
				
			}
			
			return vect;
			
		}
		else
		{
			return null;
		}
	}
	
	
	
	/**
	 * The whole note list is read into memory before writing, because opening a FileWriter on
	 * track.path truncates the file. The tag, duration and notes are kept, and only the name line
	 * changes.
	 */
	public void ChangeTrackName(LoadTrackItem track)
	{
		String sTag = null;
		String sDuration = null;
		Vector<RecordItem> data = new Vector<RecordItem>();
		
		try
		{
			BufferedReader ir = new BufferedReader(new FileReader(track.path));

			sTag = ir.readLine();
			
			if(sTag != null && (sTag.contains(TRACK_TAG) || sTag.contains(OLD_TRACK_TAG)))
			{
				ir.readLine(); 	// skip name
				if(sTag.contains(TracksTools.TRACK_TAG))
					sDuration = ir.readLine();
				
				// For old-tag files this count char sets how many pairs are read. For current-tag
				// files the tokens on the line decide instead.
				int nNums = ir.read();
				
				if(sTag.contains(TracksTools.TRACK_TAG))
				{
					// The notes are decimal pairs on the rest of the line, as SaveTrackToFile wrote them.
					StringTokenizer st = new StringTokenizer(ir.readLine());
					// For example, "1 100 2 200 " followed by the end char gives five tokens:
					// (1,100) and (2,200) are taken, and the lone end-char token is left because a
					// pair needs two tokens.
					while(st.countTokens() > 1)
						data.add(new RecordItem(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken())));
				}
				else
				for(int i=0; i<nNums; i++)
				{
					// In old-tag files each note id and each time is one raw char, so exactly the
					// count char's number of pairs is read.
					data.add(new RecordItem(ir.read(), ir.read()));
				}
			}
			
			ir.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		// A file that could not be opened, or is empty, is left as it is.
		if(sTag == null)
			return;
		// The tag is written back unchanged, so an old-tag file stays in the old format.
		String sBuffer = sTag+"\n" + track.name+"\n";
		
		if(sTag.contains(TracksTools.TRACK_TAG))
			sBuffer += sDuration+"\n";
		
		try
		{
			BufferedWriter ow = new BufferedWriter(new FileWriter(track.path));

			ow.write(sBuffer);
			// write(int) emits a single char, so the count is stored as one char whose code is
			// data.size(), not as digits.
			ow.write(data.size());		// num of items follows
			
			for(int i=0; i<data.size(); i++)
			{
				if(sTag.contains(TracksTools.TRACK_TAG))
				{
					ow.write(data.elementAt(i).noteId + " ");
					ow.write(data.elementAt(i).time + " ");
					continue;
				}
				ow.write(data.elementAt(i).noteId);
				// In old-tag files time is narrowed to int and then written as one 16-bit char, so
				// only its low 16 bits are kept.
				ow.write((int)data.elementAt(i).time);
			}
			
			// Writer.write keeps the low 16 bits of -1, so the end marker is the char 0xFFFF.
			ow.write(-1);		// file end
			
			ow.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	
	
	
	
	/**
	 * The file name is the current time in milliseconds plus .snd, while the visible name is
	 * stored inside the file. It returns false if the folder cannot be made or if reading any
	 * existing file or writing the new one throws.
	 */
	public boolean SaveTrackToFile(String recordName, String duration, Vector<RecordItem> data)		// true if saved else false
	{
		String sSystemName = String.valueOf(System.currentTimeMillis()); 

		try
		{
			/*
			 * check if tracks directory exists or can be created
			 */
			File dir = new File(m_Context.getFilesDir(), "/tracks");
			
			dir.mkdirs();
			if(dir.isDirectory() == false)
				throw new IOException(m_Context.getString(R.string.msg_directoryerror));
			
			/*
			 * find all tracks from dir files and put them in list
			 */
			
			File[] files = dir.listFiles();
			
			// There is one slot per file in the folder. Files whose tag does not match leave their
			// slot null, and a null slot never equals the new name.
			String[] sCurrentTrackNames = new String[files.length];
			
			int nIndx = 0;
			for(File file : files)
			{
				try
				{
					BufferedReader ir = new BufferedReader(new FileReader(file));
					String sTag = ir.readLine();
					
					if(sTag != null && (sTag.contains(TRACK_TAG) || sTag.contains(OLD_TRACK_TAG)))
					{
						sCurrentTrackNames[nIndx] = ir.readLine(); 
					}
					ir.close();
					
					nIndx++;
				}
				catch (IOException e)
				{
					e.printStackTrace();
					return false;
				}
				
			}
				
			/* 
			 * Now check if the recording name is unique
			 */
			
			boolean bTrackNameExists;
			int nSavingNum = 1;
			String sNewRecordName = recordName;
			// The loop repeats until a full pass finds no match, and each suffix is built from the
			// original name. For example, with "Song" and "Song (1)" taken, slot 0 turns "Song"
			// into "Song (1)", slot 1 turns that into "Song (2)", and the next pass finds no
			// match.
			do
			{
				bTrackNameExists = false;
				
				for(int i=0; i<sCurrentTrackNames.length; i++)
				{
					if(sNewRecordName.equals(sCurrentTrackNames[i]))
					{
						sNewRecordName = recordName + " (" + String.valueOf(nSavingNum++) + ")";
						bTrackNameExists = true;
					}
				}
			} while(bTrackNameExists != false);
		
			
			if(bTrackNameExists)
				return true;
			
			/*
			 * OK, lets save
			 */
			
			String sBuffer = TRACK_TAG+"\n";
			sBuffer += sNewRecordName + "\n";
			sBuffer += duration + "\n";

			try
			{
				// Same layout that ChangeTrackName reads for current-tag files: tag, name and
				// duration lines, then the count char, then space-separated id and time pairs,
				// then the end char.
				BufferedWriter ow = new BufferedWriter(new FileWriter(new File(m_Context.getFilesDir() + "/tracks", sSystemName + ".snd")));

				ow.write(sBuffer);
				ow.write(data.size());		// num of items follows
				
				for(int i=0; i<data.size(); i++)
				{
					ow.write(data.elementAt(i).noteId + " ");
					ow.write(data.elementAt(i).time + " ");
				}
				
				ow.write(-1);		// file end
				
				ow.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return false;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	
	
	
	/*
	 * 
	 *  Load Track from track file
	 */
	
	public boolean LoadTrack()
	{
		try
		{
			// A missing file throws FileNotFoundException, which is an IOException, so the method
			// returns false.
			BufferedReader ir = new BufferedReader(new FileReader(LoadTrack.fTrack));

			String sTag = ir.readLine();
			
			if(sTag == null)		// empty file
			{
				ir.close();
				return false;
			}
			
			// If the first line has neither tag, the method still returns true and leaves the
			// g_loaded fields as they were.
			if(sTag.contains(TRACK_TAG) || sTag.contains(OLD_TRACK_TAG))
			{
				g_loadedTrackName = ir.readLine();
				if(sTag.contains(TRACK_TAG))
					g_loadedTrackDuration = ir.readLine();
				
				// The count char is skipped, and the number of tokens decides how many pairs are
				// loaded.
				ir.read();		// skip num of items
				
				StringTokenizer st = new StringTokenizer(ir.readLine());
				
				g_loadedTrackData = new Vector<RecordItem>();
				
				while(st.hasMoreTokens())
				{
					String sKeyNum = st.nextToken();
					// A trailing lone token, such as the end char after the last pair, is dropped.
					if(st.hasMoreTokens() == false) break;
					String sTime = st.nextToken();
					g_loadedTrackData.add(new RecordItem(Integer.parseInt(sKeyNum), Integer.parseInt(sTime)));
				}
			}
			
			ir.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		
        return true;
	}
	
	
	
}
