// Stand-in for the flixel engine's FlxGame: a plain 1280x720 Swing window that each frame reads the input,
// updates the current state and draws it. Without a display the same frame step runs with no window.
package org.flixel;

import Microsoft.Xna.Framework.Input.Keyboard;
import Microsoft.Xna.Framework.Input.Keys;
import Microsoft.Xna.Framework.Input.Mouse;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class FlxGame
{
	FlxState m_state;
	FlxState m_nextState;
	JFrame m_frame;
	boolean m_bRunning = true;
	long m_lastFrame;

	public FlxGame(FlxState _initialState)
	{
		FlxG.Game = this;
		m_nextState = _initialState;
	}

	/**
	 * Opens the window and runs the frames at 60 per second; does nothing without a display.
	 */
	public void run()
	{
		if(GraphicsEnvironment.isHeadless())
		{
			return;
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				_openWindow();
			}
		});
	}

	void _openWindow()
	{
		final JPanel panel = new JPanel()
		{
			@Override
			protected void paintComponent(Graphics _g)
			{
				final Graphics2D g = (Graphics2D)_g;
				g.setColor(FlxG.backColor.toAwt());
				g.fillRect(0, 0, FlxG.width, FlxG.height);
				if(m_state != null)
				{
					m_state.render(g);
				}
				FlxG.fade.render(g);
			}
		};
		panel.setPreferredSize(new Dimension(FlxG.width, FlxG.height));
		panel.setFocusable(true);
		panel.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent _e)
			{
				_key(_e, true);
			}

			@Override
			public void keyReleased(KeyEvent _e)
			{
				_key(_e, false);
			}
		});
		panel.setFocusTraversalKeysEnabled(false);
		final MouseAdapter mouse = new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent _e)
			{
				Mouse.setState(_e.getX(), _e.getY(), SwingUtilities.isLeftMouseButton(_e));
			}

			@Override
			public void mouseReleased(MouseEvent _e)
			{
				Mouse.setState(_e.getX(), _e.getY(), false);
			}

			@Override
			public void mouseMoved(MouseEvent _e)
			{
				Mouse.setState(_e.getX(), _e.getY(), (_e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0);
			}

			@Override
			public void mouseDragged(MouseEvent _e)
			{
				mouseMoved(_e);
			}
		};
		panel.addMouseListener(mouse);
		panel.addMouseMotionListener(mouse);
		m_frame = new JFrame("SSS");
		m_frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		m_frame.setResizable(false);
		m_frame.add(panel);
		m_frame.addWindowFocusListener(new WindowAdapter()
		{
			@Override
			public void windowLostFocus(WindowEvent _e)
			{
				Keyboard.releaseAll();
			}
		});
		m_frame.pack();
		m_frame.setLocationRelativeTo(null);
		m_frame.setVisible(true);
		panel.requestFocusInWindow();
		m_lastFrame = System.nanoTime();
		new Timer(16, _e ->
		{
			final long now = System.nanoTime();
			step(Math.min(0.1f, (now - m_lastFrame) / 1e9f));
			m_lastFrame = now;
			panel.repaint();
		}).start();
	}

	static void _key(KeyEvent _e, boolean _bDown)
	{
		final Keys key = Keys.fromAwt(_e.getKeyCode());
		if(key != null)
		{
			Keyboard.setKeyDown(key, _bDown);
		}
	}

	/**
	 * One frame: a pending state switch (old destroy(), new create(), fade stopped), the input, the state, the fade.
	 */
	public void step(float _elapsed)
	{
		FlxG.elapsed = _elapsed;
		if(m_nextState != null)
		{
			final FlxState next = m_nextState;
			m_nextState = null;
			if(m_state != null)
			{
				m_state.destroy();
			}
			FlxG.fade.stop();
			m_state = next;
			m_state.create();
		}
		updateInput();
		m_state.update();
		FlxG.fade.update();
	}

	/**
	 * Called once a frame before the state updates.
	 */
	protected void updateInput()
	{
	}

	void switchState(FlxState _state)
	{
		m_nextState = _state;
	}

	public boolean isRunning()
	{
		return m_bRunning;
	}

	/**
	 * Closes the program (with no window, only marks the game as stopped).
	 */
	public void Exit()
	{
		m_bRunning = false;
		if(m_frame != null)
		{
			System.exit(0);
		}
	}
}
