/*
 * Covers the static helpers: video, transcodable and audio checks by extension in any letter case,
 * readable file sizes, the pinyin spelling of Chinese text, grouping videos into folders in
 * first-seen order, and how the history DAO treats rows whose file has been deleted. Only the
 * history test launches the app.
 */
package tool.media.video.trimmer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvotra.videotrimmer.MediaFile;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tool.media.video.trimmer.HostTest;
import tool.media.video.trimmer.database.HistoryDao;
import tool.media.video.trimmer.po.VideoFolder;
import tool.media.video.trimmer.po.VideoInfo;

public class UtilsTest extends HostTest {

	@Test
	public void fileTypesByExtensionInAnyCase() throws Exception {
		assertTrue(FileUtils.isVideo(new File("/x/A.MKV")));
		// A name that merely equals an extension, with no dot, is not a video. Neither is the path
		// gone.mp4, which was never created, even though its extension is a video one.
		assertFalse(FileUtils.isVideo(new File("/x/avi")));
		assertFalse(FileUtils.isVideo(new File("/x/a.txt")));
		assertFalse(FileUtils.isVideo(storage("gone.mp4").getAbsolutePath()));
		// flv can be transcoded, but mp4 and the audio format mp3 cannot.
		assertTrue(FileUtils.isTransCodingSupportable("a.Flv"));
		assertFalse(FileUtils.isTransCodingSupportable("a.MP4"));
		assertFalse(FileUtils.isTransCodingSupportable("a.mp3"));
		// Audio detection also ignores case and spaces in the name, and a bare mp3 with no dot is
		// not audio.
		assertTrue(MediaFile.isAudioFileType("/music/My Song.MP3"));
		assertFalse(MediaFile.isAudioFileType("/music/clip.mp4"));
		assertFalse(MediaFile.isAudioFileType("/music/mp3"));
	}

	@Test
	public void sizesAndSortKeys() throws Exception {
		// Units step by 1024 with one decimal above bytes: 1536 is 1.5 KB, 1572864 is 1.5 × 1024²,
		// and 2147483648 is 2 × 1024³, shown as 2.0 GB.
		assertEquals("512 B", FileUtils.showFileSize(512));
		assertEquals("1.5 KB", FileUtils.showFileSize(1536));
		assertEquals("1.5 MB", FileUtils.showFileSize(1572864));
		assertEquals("2.0 GB", FileUtils.showFileSize(2147483648L));
		// Chinese characters become their pinyin letters and the digit is kept, so 视频1 becomes
		// shipin1.
		assertEquals("shipin1", PinyinUtils.chineneToSpell("视频1"));
	}

	@Test
	public void foldersKeepFirstSeenOrder() {
		List<VideoInfo> videos = new ArrayList<VideoInfo>();
		for (String path : new String[] { "/b/1.mp4", "/a/2.mp4", "/b/3.mp4" })
			videos.add(new VideoInfo(new File(path)));
		// Folders appear in the order their first video is seen, so /b comes before /a, and each
		// keeps its videos in input order: 1.mp4, then 3.mp4.
		ArrayList<VideoFolder> folders = FileUtils.getVideoFolders(videos);
		assertEquals(2, folders.size());
		assertEquals("b", folders.get(0).folder_name);
		assertEquals("/b", folders.get(0).folder_path);
		assertEquals("3.mp4", folders.get(0).video_list.get(1).title);
	}

	@Test
	public void historyDropsRowsWhoseFileIsGone() throws Exception {
		launch();
		HistoryDao dao = new HistoryDao();
		VideoInfo kept = new VideoInfo(video("Movies/a.mp4", false));
		VideoInfo gone = new VideoInfo(video("Movies/b.mp4", false));
		dao.insert(kept);
		dao.insert(gone);
		// Once b's file is deleted, findAll leaves out its row and isExist reports it absent.
		new File(gone.path).delete();
		assertEquals(1, dao.findAll().size());
		assertFalse(dao.isExist(gone.path));
		kept.if_played = 1;
		kept.title = "changed";
		// Setting if_played makes the row show among the played videos, but the changed title is
		// not written: the row still reads a.mp4.
		dao.updateLastPlayTime(kept);
		assertEquals("a.mp4", dao.findAllPlayedVideos().get(0).title);
	}
}
