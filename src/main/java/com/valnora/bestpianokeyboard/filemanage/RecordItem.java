package com.valnora.bestpianokeyboard.filemanage;

/**
 * One recorded key event: the note id and the time it was played.
 */
public class RecordItem
{
	public int		noteId;	// id of the note
	public long	time;	// time of the note
	
	public RecordItem(int noteId, long time)
	{
		this.noteId = noteId;
		this.time = time;
	}
}
