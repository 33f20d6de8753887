// Stand-in for the community web server (its level list, attribute, vote, download, snapshot and
// report scripts; reports stand in for mail) and for its FTP server, both on loopback.
package community;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Data folder layout: public/ and approval/ (the level archives, "<name>#<userId>@<userName>.btm"),
 * featured.txt (one level file name a line), attribs.txt ("fileName|thumbUp|thumbDown|chest|par"
 * a line), snapshots/<fileName without .btm>.png, reports.txt ("userId|userName|level|message" a
 * line). FTP: the anonymous user (any password) may write, its home is the data folder.
 * HTTP scripts (GET, parameters in the query):
 * <ul>
 * <li>getBTM_Community_FileListFull, getBTM_Community_FileList, getBTM_Community_FileListDBG:
 * "fileName|lastModifiedMillis" for each .btm of public/</li>
 * <li>getBTM_Community_FileListFeaturedFull, getBTM_Community_FileListFeatured: the featured.txt
 * names found in public/, one a line</li>
 * <li>getBTM_Community_LevelAttribs: "fileName|thumbUp|thumbDown|chest(0/1)|par" for each .btm of
 * public/ (0 when none recorded)</li>
 * <li>getBTM_Community_Thumb?level=: the snapshot png, 404 when none</li>
 * <li>getBTM_Community_Download?level=[&amp;approval=1]: the archive from public/ (approval/), 404
 * when none</li>
 * <li>setBTM_Community_Delete?level=: removes it from both areas and its attributes</li>
 * <li>setBTM_Community_Attribs?level=&amp;chest=0|1&amp;par=: sets chest and par</li>
 * <li>setBTM_Community_Thumbs?level=&amp;up=1|0: one vote up or down</li>
 * <li>setBTM_Community_Report?userId=&amp;userName=&amp;level=&amp;message=: appended to reports.txt</li>
 * </ul>
 * "level" is the archive file name (".btm" added when missing); the set scripts answer 404 when
 * the level is in neither area. Every answer is 200 "OK" or data, or 404.
 */
public class CommunityServer
{
	HttpServer m_http;
	FtpServer m_ftp;
	Path m_dataDir;

	public static CommunityServer start(final int _httpPort, final int _ftpPort, final Path _dataDir) throws Exception
	{
		final CommunityServer server = new CommunityServer();
		server.m_dataDir = _dataDir;
		Files.createDirectories(_dataDir.resolve("public"));
		Files.createDirectories(_dataDir.resolve("approval"));

		// FTP
		final FtpServerFactory ftpFactory = new FtpServerFactory();
		final ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("localhost");
		listenerFactory.setPort(_ftpPort);
		final DataConnectionConfigurationFactory dataFactory = new DataConnectionConfigurationFactory();
		dataFactory.setPassiveAddress("localhost");
		dataFactory.setPassivePorts("0");	// any free port
		listenerFactory.setDataConnectionConfiguration(dataFactory.createDataConnectionConfiguration());
		ftpFactory.addListener("default", listenerFactory.createListener());
		final UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
		final BaseUser user = new BaseUser();
		user.setName("anonymous");
		user.setHomeDirectory(_dataDir.toAbsolutePath().toString());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		userManager.save(user);
		ftpFactory.setUserManager(userManager);
		server.m_ftp = ftpFactory.createServer();
		server.m_ftp.start();

		// HTTP
		server.m_http = HttpServer.create(new InetSocketAddress("localhost", _httpPort), 0);
		server.m_http.createContext("/", server::_handle);
		server.m_http.start();
		return server;
	}

	public void stop()
	{
		m_http.stop(0);
		m_ftp.stop();
	}

	/**
	 * Args: [httpPort ftpPort dataDir], by default 8080 2121 ServerData. Runs until killed.
	 */
	public static void main(final String[] _args) throws Exception
	{
		final int httpPort = (_args.length > 0) ? Integer.parseInt(_args[0]) : 8080;
		final int ftpPort = (_args.length > 1) ? Integer.parseInt(_args[1]) : 2121;
		final Path dataDir = Paths.get((_args.length > 2) ? _args[2] : "ServerData");
		start(httpPort, ftpPort, dataDir);
		System.out.println("Community server ready: http://localhost:" + httpPort + "/ ftp://localhost:" + ftpPort + "/ data " + dataDir.toAbsolutePath());
	}

	protected synchronized void _handle(final HttpExchange _exchange) throws IOException
	{
		final String script = _exchange.getRequestURI().getPath().substring(1);
		final Map<String, String> params = _params(_exchange.getRequestURI().getRawQuery());
		final String level = params.containsKey("level") ? _archiveName(params.get("level")) : null;
		byte[] answer = null;
		try
		{
			switch(script)
			{
				case "getBTM_Community_FileListFull":
				case "getBTM_Community_FileList":
				case "getBTM_Community_FileListDBG":
				{
					final StringBuilder sb = new StringBuilder();
					for(final String name : _publicLevels())
					{
						sb.append(name).append('|').append(Files.getLastModifiedTime(m_dataDir.resolve("public").resolve(name)).toMillis()).append('\n');
					}
					answer = _text(sb.toString());
					break;
				}
				case "getBTM_Community_FileListFeaturedFull":
				case "getBTM_Community_FileListFeatured":
				{
					final ArrayList<String> publicLevels = _publicLevels();
					final StringBuilder sb = new StringBuilder();
					for(final String name : _lines("featured.txt"))
					{
						if(publicLevels.contains(name.trim()))
						{
							sb.append(name.trim()).append('\n');
						}
					}
					answer = _text(sb.toString());
					break;
				}
				case "getBTM_Community_LevelAttribs":
				{
					final Map<String, int[]> attribs = _readAttribs();
					final StringBuilder sb = new StringBuilder();
					for(final String name : _publicLevels())
					{
						final int[] a = attribs.getOrDefault(name, new int[4]);
						sb.append(name).append('|').append(a[0]).append('|').append(a[1]).append('|').append(a[2]).append('|').append(a[3]).append('\n');
					}
					answer = _text(sb.toString());
					break;
				}
				case "getBTM_Community_Thumb":
					answer = _readIfExists("snapshots", level.substring(0, level.length() - 4) + ".png");
					break;
				case "getBTM_Community_Download":
					answer = _readIfExists("1".equals(params.get("approval")) ? "approval" : "public", level);
					break;
				case "setBTM_Community_Delete":
				{
					final boolean bPublic = Files.deleteIfExists(_levelPath("public", level));
					final boolean bApproval = Files.deleteIfExists(_levelPath("approval", level));
					final Map<String, int[]> attribs = _readAttribs();
					if(attribs.remove(level) != null)
					{
						_writeAttribs(attribs);
					}
					answer = (bPublic || bApproval) ? _text("OK") : null;
					break;
				}
				case "setBTM_Community_Attribs":
				case "setBTM_Community_Thumbs":
				{
					if(Files.isRegularFile(_levelPath("public", level)) || Files.isRegularFile(_levelPath("approval", level)))
					{
						final Map<String, int[]> attribs = _readAttribs();
						final int[] a = attribs.computeIfAbsent(level, k -> new int[4]);
						if(script.equals("setBTM_Community_Thumbs"))
						{
							a["1".equals(params.get("up")) ? 0 : 1]++;
						}
						else
						{
							a[2] = "1".equals(params.get("chest")) ? 1 : 0;
							a[3] = Integer.parseInt(params.getOrDefault("par", "0"));
						}
						_writeAttribs(attribs);
						answer = _text("OK");
					}
					break;
				}
				case "setBTM_Community_Report":
				{
					final String line = params.get("userId") + "|" + params.get("userName") + "|" + params.get("level") + "|" + params.get("message") + "\n";
					Files.write(m_dataDir.resolve("reports.txt"), _text(line.replace("\r", " ")), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
					answer = _text("OK");
					break;
				}
				default:
					break;
			}
		}
		catch(RuntimeException e)
		{
			answer = null;	// bad or missing parameter
		}
		_exchange.sendResponseHeaders((answer != null) ? 200 : 404, (answer != null && answer.length > 0) ? answer.length : -1);
		try(OutputStream out = _exchange.getResponseBody())
		{
			if(answer != null)
			{
				out.write(answer);
			}
		}
	}

	protected static Map<String, String> _params(final String _rawQuery)
	{
		final Map<String, String> params = new HashMap<String, String>();
		if(_rawQuery != null)
		{
			for(final String pair : _rawQuery.split("&"))
			{
				final int index = pair.indexOf('=');
				if(index > 0)
				{
					params.put(URLDecoder.decode(pair.substring(0, index), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	protected static String _archiveName(final String _name)
	{
		return _name.endsWith(".btm") ? _name : _name + ".btm";
	}

	protected static byte[] _text(final String _text)
	{
		return _text.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The level file in the area; a name that would leave the area is refused.
	 */
	protected Path _levelPath(final String _area, final String _level)
	{
		if(_level.contains("/") || _level.contains("\\") || _level.contains(".."))
		{
			throw new IllegalArgumentException(_level);
		}
		return m_dataDir.resolve(_area).resolve(_level);
	}

	protected byte[] _readIfExists(final String _area, final String _name) throws IOException
	{
		final Path path = _levelPath(_area, _name);
		return Files.isRegularFile(path) ? Files.readAllBytes(path) : null;
	}

	protected ArrayList<String> _publicLevels() throws IOException
	{
		final ArrayList<String> names = new ArrayList<String>();
		try(Stream<Path> paths = Files.list(m_dataDir.resolve("public")))
		{
			paths.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".btm")).sorted().forEach(names::add);
		}
		return names;
	}

	protected ArrayList<String> _lines(final String _file) throws IOException
	{
		final Path path = m_dataDir.resolve(_file);
		return Files.isRegularFile(path) ? new ArrayList<String>(Files.readAllLines(path, StandardCharsets.UTF_8)) : new ArrayList<String>();
	}

	/**
	 * Level file name to {thumbUp, thumbDown, chest, par}.
	 */
	protected Map<String, int[]> _readAttribs() throws IOException
	{
		final Map<String, int[]> attribs = new LinkedHashMap<String, int[]>();
		for(final String line : _lines("attribs.txt"))
		{
			final String[] fields = line.split("\\|");
			if(fields.length > 4)
			{
				attribs.put(fields[0], new int[]{ Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]) });
			}
		}
		return attribs;
	}

	protected void _writeAttribs(final Map<String, int[]> _attribs) throws IOException
	{
		final StringBuilder sb = new StringBuilder();
		for(final Map.Entry<String, int[]> entry : _attribs.entrySet())
		{
			final int[] a = entry.getValue();
			sb.append(entry.getKey()).append('|').append(a[0]).append('|').append(a[1]).append('|').append(a[2]).append('|').append(a[3]).append('\n');
		}
		Files.write(m_dataDir.resolve("attribs.txt"), _text(sb.toString()));
	}
}
