package SSS.Managers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.stream.Stream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import SSS.Util.LevelItem;

/**
 * Local files under the user data folder (system property sss.userdata, default "UserData"; every
 * path, with or without a leading '/', is under it) and the community server calls (system
 * properties sss.http and sss.ftp, read at call time). Every network call returns false, or
 * leaves the lists as they are, when the server does not answer.
 */
public class FileManager
{
	static FileManager m_instance = new FileManager();

	public static FileManager Instance()
	{
		return m_instance;
	}

	/**
	 * The user data root is read on each call, so a test can point it elsewhere at any time.
	 */
	protected File _file(final String _path)
	{
		return new File(System.getProperty("sss.userdata", "UserData"), _path.replaceFirst("^/+", ""));
	}

	/**
	 * The .dat encoding: every byte XOR 0x5A.
	 */
	private static byte[] encode(final byte[] _datas)
	{
		final byte[] res = new byte[_datas.length];
		for(int i = 0; i < _datas.length; ++i)
		{
			res[i] = (byte)(_datas[i] ^ 0x5A);
		}
		return res;
	}

	private static byte[] decode(final byte[] _datas)
	{
		return encode(_datas);	// XOR is its own inverse
	}

	// ---------------------------------------------------------------- local files

	/**
	 * Null when the file can't be read.
	 */
	public byte[] getTextFileContentByte(final String _path, final boolean _bEncrypted)
	{
		try
		{
			final byte[] datas = Files.readAllBytes(_file(_path).toPath());
			return (_bEncrypted) ? decode(datas) : datas;
		}
		catch(IOException e)
		{
			return null;
		}
	}

	public String getTextFileContent(final String _path, final boolean _bEncrypted)
	{
		final byte[] datas = getTextFileContentByte(_path, _bEncrypted);
		return (datas != null) ? new String(datas, StandardCharsets.UTF_8) : null;
	}

	/**
	 * Creates the missing parent folders. Returns false when the file can't be written.
	 */
	public boolean writeTextFileContentByte(final String _path, final boolean _bEncrypt, final byte[] _datas)
	{
		final File file = _file(_path);
		file.getParentFile().mkdirs();
		try
		{
			Files.write(file.toPath(), (_bEncrypt) ? encode(_datas) : _datas);
			return true;
		}
		catch(IOException e)
		{
			return false;
		}
	}

	public boolean writeTextFileContent(final String _path, final boolean _bEncrypt, final String _content)
	{
		return writeTextFileContentByte(_path, _bEncrypt, _content.getBytes(StandardCharsets.UTF_8));
	}

	public void createFolder(final String _path)
	{
		_file(_path).mkdirs();
	}

	public void createLevelEditDir(final String _path)
	{
		createFolder(_path);
	}

	/**
	 * Deletes the folder and everything in it.
	 */
	public void deleteFolder(final String _path)
	{
		final File folder = _file(_path);
		if(!folder.exists())
		{
			return;
		}
		try(Stream<Path> paths = Files.walk(folder.toPath()))
		{
			paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		catch(IOException e)
		{
			// what could be deleted is gone
		}
	}

	public void deleteFile(final String _path)
	{
		_file(_path).delete();
	}

	public boolean fileExists(final String _folder, final String _name)
	{
		return _file(_folder + "/" + _name).isFile();
	}

	/**
	 * Copies the file as it is stored: an encrypted file stays encrypted, so _bEncrypted changes
	 * nothing. Creates the destination folder. False when the source can't be read.
	 */
	public boolean copyFile(final String _name, final String _srcFolder, final String _dstFolder, final boolean _bEncrypted)
	{
		final byte[] datas = getTextFileContentByte(_srcFolder + "/" + _name, false);
		return datas != null && writeTextFileContentByte(_dstFolder + "/" + _name, false, datas);
	}

	public boolean renameFileOrFolder(final String _from, final String _to)
	{
		return _file(_from).renameTo(_file(_to));
	}

	/**
	 * Copies the folder and all it holds. An existing destination is refused unless _bOverwrite,
	 * then its files are replaced.
	 */
	public boolean duplicateDirectory(final String _src, final String _dst, final boolean _bOverwrite)
	{
		final Path src = _file(_src).toPath();
		final Path dst = _file(_dst).toPath();
		if(!Files.isDirectory(src) || (Files.exists(dst) && !_bOverwrite))
		{
			return false;
		}
		try(Stream<Path> paths = Files.walk(src))
		{
			for(final Path p : (Iterable<Path>)paths::iterator)
			{
				final Path target = dst.resolve(src.relativize(p).toString());
				if(Files.isDirectory(p))
				{
					Files.createDirectories(target);
				}
				else
				{
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
			return true;
		}
		catch(IOException e)
		{
			return false;
		}
	}

	/**
	 * The folders in _path whose name holds _separator, dated by their last modification. Empty
	 * when the folder is missing.
	 */
	public ArrayList<LevelItem> listDirectories(final String _path, final String _separator)
	{
		return _list(_path, _separator, null);
	}

	/**
	 * The files in _path whose name holds _separator and ends with _extension.
	 */
	public ArrayList<LevelItem> listFiles(final String _path, final String _separator, final String _extension)
	{
		return _list(_path, _separator, _extension);
	}

	/**
	 * Folders when _extensionOrNull is null, files otherwise.
	 */
	protected ArrayList<LevelItem> _list(final String _path, final String _separator, final String _extensionOrNull)
	{
		final ArrayList<LevelItem> list = new ArrayList<LevelItem>();
		final File[] files = _file(_path).listFiles();
		if(files != null)
		{
			for(final File file : files)
			{
				final String name = file.getName();
				final boolean bKind = (_extensionOrNull == null) ? file.isDirectory() : (file.isFile() && name.endsWith(_extensionOrNull));
				if(bKind && name.contains(_separator))
				{
					list.add(new LevelItem(name, file.lastModified()));
				}
			}
		}
		return list;
	}

	/**
	 * One plain file, the values joined by ','.
	 */
	public boolean writeCommaSeparatedValue(final String _path, final ArrayList<String> _values)
	{
		return writeTextFileContent(_path, false, String.join(",", _values));
	}

	/**
	 * Adds the values of the file to _values, after clearing it when _bClearFirst. A missing file
	 * adds nothing.
	 */
	public void readCommaSeparatedValue(final String _path, final ArrayList<String> _values, final boolean _bClearFirst)
	{
		if(_bClearFirst)
		{
			_values.clear();
		}
		final String content = getTextFileContent(_path, false);
		if(content != null)
		{
			for(final String value : content.split(","))
			{
				if(value.length() > 0)
				{
					_values.add(value);
				}
			}
		}
	}

	/**
	 * Deflater (zlib) compression of the whole data.
	 */
	public byte[] compressData(final byte[] _datas)
	{
		final Deflater deflater = new Deflater();
		deflater.setInput(_datas);
		deflater.finish();
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buffer = new byte[4096];
		while(!deflater.finished())
		{
			out.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();
		return out.toByteArray();
	}

	/**
	 * Zips the files of the folder (entries are plain file names) into "<folder>.btm" beside it.
	 */
	public boolean zipFolder(final String _path)
	{
		final File folder = _file(_path);
		final File[] files = folder.listFiles();
		if(files == null)
		{
			return false;
		}
		try(ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder.getParentFile(), folder.getName() + ".btm"))))
		{
			for(final File file : files)
			{
				if(file.isFile())
				{
					zip.putNextEntry(new ZipEntry(file.getName()));
					zip.write(Files.readAllBytes(file.toPath()));
					zip.closeEntry();
				}
			}
			return true;
		}
		catch(IOException e)
		{
			return false;
		}
	}

	/**
	 * True when the archive opens and holds at least one entry.
	 */
	public boolean checkArchiveOpens(final String _folder, final String _name)
	{
		try(ZipFile zip = new ZipFile(_file(_folder + "/" + _name)))
		{
			return zip.entries().hasMoreElements();
		}
		catch(IOException e)
		{
			return false;
		}
	}

	/**
	 * True when the file is an image of exactly _width x _height.
	 */
	public boolean isImageSizeValid(final String _path, final int _width, final int _height)
	{
		try
		{
			final BufferedImage image = ImageIO.read(_file(_path));
			return image != null && image.getWidth() == _width && image.getHeight() == _height;
		}
		catch(IOException e)
		{
			return false;
		}
	}

	// ---------------------------------------------------------------- community server

	/**
	 * GET <sss.http><_script>?<name>=<value>&... (values URL-encoded). Returns the body on 200,
	 * null on any other status, and throws when the server does not answer.
	 */
	protected byte[] _httpGet(final String _script, final String... _params) throws IOException
	{
		final StringBuilder url = new StringBuilder(System.getProperty("sss.http", "http://localhost:8080/")).append(_script);
		for(int i = 0; i + 1 < _params.length; i += 2)
		{
			url.append((i == 0) ? '?' : '&').append(_params[i]).append('=').append(URLEncoder.encode(_params[i + 1], StandardCharsets.UTF_8));
		}
		final HttpURLConnection connection = (HttpURLConnection)URI.create(url.toString()).toURL().openConnection();
		connection.setConnectTimeout(2000);
		connection.setReadTimeout(5000);
		try
		{
			if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return null;
			}
			try(InputStream in = connection.getInputStream())
			{
				return in.readAllBytes();
			}
		}
		finally
		{
			connection.disconnect();
		}
	}

	/**
	 * True when the server answered 200.
	 */
	protected boolean _httpCall(final String _script, final String... _params)
	{
		try
		{
			return _httpGet(_script, _params) != null;
		}
		catch(IOException e)
		{
			return false;
		}
	}

	/**
	 * The server's level name is the archive file name: ".btm" is added when missing.
	 */
	protected String _archiveName(final String _name)
	{
		return _name.endsWith(".btm") ? _name : _name + ".btm";
	}

	/**
	 * The server answers one level a line, "fileName|dateMillis" ("fileName" alone with
	 * _bNamesOnly). Only names holding _separator and ending with _extension count.
	 * With _bMergeLocal, a listed level already in _list is marked online, and up to date when its
	 * copy in _localList is not older than the server's; the others are added to _list as online.
	 * Without it, the levels not yet in _list are added as online. Local-only levels stay offline.
	 * False, lists untouched, when the server does not answer.
	 */
	public boolean listPHPFiles(final String _script, final String _separator, final String _extension, final ArrayList<LevelItem> _list, final ArrayList<LevelItem> _localList, final boolean _bNamesOnly, final boolean _bMergeLocal)
	{
		final byte[] answer;
		try
		{
			answer = _httpGet(_script);
		}
		catch(IOException e)
		{
			return false;
		}
		if(answer == null)
		{
			return false;
		}
		for(final String line : new String(answer, StandardCharsets.UTF_8).split("\n"))
		{
			final String[] fields = line.trim().split("\\|");
			final String name = fields[0];
			if(!name.contains(_separator) || !name.endsWith(_extension))
			{
				continue;
			}
			final LevelItem serverItem = new LevelItem(name, (!_bNamesOnly && fields.length > 1) ? Long.parseLong(fields[1]) : 0);
			serverItem.online(true);
			final int index = _list.indexOf(serverItem);
			if(index < 0)
			{
				_list.add(serverItem);
			}
			else
			if(_bMergeLocal)
			{
				final LevelItem item = _list.get(index);
				item.online(true);
				final int indexLocal = (_localList != null) ? _localList.indexOf(serverItem) : -1;
				if(indexLocal >= 0)
				{
					item.upToDate(_localList.get(indexLocal).Date() >= serverItem.Date());
				}
			}
		}
		return true;
	}

	/**
	 * Attributes, one level a line "fileName|thumbUp|thumbDown|customChest(0/1)|par", applied to
	 * the items of _list. The server's answer is saved to _localDbPath; with _bLocalOnly, or when
	 * the server does not answer, that file is read instead. True when the server answered.
	 */
	public boolean listPHPLevelAttribs(final ArrayList<LevelItem> _list, final String _localDbPath, final boolean _bLocalOnly)
	{
		String content = null;
		if(!_bLocalOnly)
		{
			try
			{
				final byte[] answer = _httpGet("getBTM_Community_LevelAttribs");
				if(answer != null)
				{
					content = new String(answer, StandardCharsets.UTF_8);
					writeTextFileContent(_localDbPath, false, content);
				}
			}
			catch(IOException e)
			{
				content = null;
			}
		}
		final boolean bFromServer = (content != null);
		if(!bFromServer)
		{
			content = getTextFileContent(_localDbPath, false);
		}
		if(content != null)
		{
			final HashMap<String, LevelItem> items = new HashMap<String, LevelItem>();
			for(final LevelItem item : _list)
			{
				items.put(item.LevelFileName(), item);
			}
			for(final String line : content.split("\n"))
			{
				final String[] fields = line.trim().split("\\|");
				final LevelItem item = items.get(fields[0]);
				if(item != null && fields.length > 4)
				{
					item.thumbUp(Integer.parseInt(fields[1]));
					item.thumbDown(Integer.parseInt(fields[2]));
					item.hasCustomChest(!"0".equals(fields[3]));
					item.par(Integer.parseInt(fields[4]));
				}
			}
		}
		return bFromServer;
	}

	/**
	 * Saves the server's snapshot of each level to Community/CommunityLevels/_Thumbs/<name>.png
	 * (name without ".btm"); a level without one is skipped. False when the server does not answer.
	 */
	public boolean listPHPThumbs(final ArrayList<LevelItem> _list)
	{
		try
		{
			for(final LevelItem item : _list)
			{
				final byte[] image = _httpGet("getBTM_Community_Thumb", "level", item.LevelFileName());
				if(image != null)
				{
					writeTextFileContentByte("Community/CommunityLevels/_Thumbs/" + item.LevelFileName().replaceFirst("\\.btm$", "") + ".png", false, image);
				}
			}
			return true;
		}
		catch(IOException e)
		{
			return false;
		}
	}

	/**
	 * Downloads the level archive _fileName (from the approval area when _bApprovalArea) to
	 * _destFolder/_fileName. False when the server has no such level or does not answer.
	 */
	public boolean downloadFileFromURL(final String _fileName, final String _destFolder, final boolean _bApprovalArea)
	{
		try
		{
			final byte[] datas = (_bApprovalArea) ? _httpGet("getBTM_Community_Download", "level", _fileName, "approval", "1") : _httpGet("getBTM_Community_Download", "level", _fileName);
			return datas != null && writeTextFileContentByte(_destFolder + "/" + _fileName, false, datas);
		}
		catch(IOException e)
		{
			return false;
		}
	}

	/**
	 * Stores the file, under its own name, in /public (or /approval when _bApproval) on the FTP
	 * server of sss.ftp, as the anonymous user, binary and passive.
	 */
	public boolean uploadFileToFTP(final String _path, final boolean _bApproval)
	{
		final File file = _file(_path);
		final URI uri = URI.create(System.getProperty("sss.ftp", "ftp://localhost:2121/"));
		final FTPClient ftp = new FTPClient();
		ftp.setConnectTimeout(2000);
		ftp.setDefaultTimeout(5000);
		ftp.setDataTimeout(Duration.ofSeconds(5));
		try(InputStream in = new FileInputStream(file))
		{
			ftp.connect(uri.getHost(), (uri.getPort() > 0) ? uri.getPort() : FTP.DEFAULT_PORT);
			if(!ftp.login("anonymous", "sss@localhost"))
			{
				return false;
			}
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			ftp.enterLocalPassiveMode();
			final boolean bStored = ftp.storeFile(((_bApproval) ? "/approval/" : "/public/") + file.getName(), in);
			ftp.logout();
			return bStored;
		}
		catch(IOException e)
		{
			return false;
		}
		finally
		{
			try
			{
				ftp.disconnect();
			}
			catch(IOException e)
			{
				// already closed
			}
		}
	}

	/**
	 * Removes the level (public and approval areas) and its attributes from the server.
	 */
	public boolean deletePHPLevel(final String _levelName)
	{
		return _httpCall("setBTM_Community_Delete", "level", _archiveName(_levelName));
	}

	public boolean updateAttribsPHPLevel(final String _levelName, final boolean _bCustomChest, final int _par)
	{
		return _httpCall("setBTM_Community_Attribs", "level", _archiveName(_levelName), "chest", (_bCustomChest) ? "1" : "0", "par", Integer.toString(_par));
	}

	public boolean thumbsPHPLevel(final String _levelName, final boolean _bUp)
	{
		return _httpCall("setBTM_Community_Thumbs", "level", _archiveName(_levelName), "up", (_bUp) ? "1" : "0");
	}

	public boolean reportLevelByMail(final String _userId, final String _userName, final String _levelFileName, final String _message)
	{
		return _httpCall("setBTM_Community_Report", "userId", _userId, "userName", _userName, "level", _levelFileName, "message", _message);
	}
}
