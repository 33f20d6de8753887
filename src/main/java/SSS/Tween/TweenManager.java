/*
 * Each call to ToAlpha or ToScale queues a Tween record, and update, called once a frame, advances
 * them all. Once a tween's delay has passed, update reads the target's current value, then eases
 * it toward the goal. A scale tween writes one uniform value, taken from the goal vector's X.
 * Finished tweens leave the list inside the lock, and their end callbacks run after it.
 */
package SSS.Tween;

import Microsoft.Xna.Framework.Vector2;

import SSS.Events.CallbackSimple;

import java.util.ArrayList;

import org.flixel.FlxG;

/**
 * Animates the alpha or the scale of Tweenables over time. Loader threads add tweens while the main thread
 * updates them, so every access to the list is synchronized.
 */
public class TweenManager
{
	public enum EaseType
	{
		EASE_INOUTSIN, EASE_OUTBOUNCE
	}

	public enum LoopType
	{
		PingPong
	}

	class Tween
	{
		Tweenable m_target;
		boolean m_bScale;
		/**
		 * m_time counts from the add, delay included; m_from is read when the delay runs out, not
		 * at the add.
		 */
		float m_from, m_to, m_duration, m_delay, m_time;
		EaseType m_ease;
		LoopType m_loop;
		CallbackSimple m_onEnd;
		boolean m_bStarted = false;
	}

	final ArrayList<Tween> m_tweens = new ArrayList<Tween>();

	public void ToAlpha(Tweenable _target, float _to, float _duration, EaseType _ease, float _delay, LoopType _loop)
	{
		_add(_target, false, _to, _duration, _ease, _delay, _loop, null);
	}

	public void ToAlpha(Tweenable _target, float _to, float _duration, EaseType _ease, float _delay, CallbackSimple _onEnd)
	{
		_add(_target, false, _to, _duration, _ease, _delay, null, _onEnd);
	}

	public void ToScale(Tweenable _target, Vector2 _to, float _duration, EaseType _ease, float _delay, LoopType _loop)
	{
		_add(_target, true, _to.X, _duration, _ease, _delay, _loop, null);
	}

	public void ToScale(Tweenable _target, Vector2 _to, float _duration, EaseType _ease, float _delay, CallbackSimple _onEnd)
	{
		_add(_target, true, _to.X, _duration, _ease, _delay, null, _onEnd);
	}

	protected synchronized void _add(Tweenable _target, boolean _bScale, float _to, float _duration, EaseType _ease, float _delay, LoopType _loop, CallbackSimple _onEnd)
	{
		final Tween tween = new Tween();
		tween.m_target = _target;
		tween.m_bScale = _bScale;
		tween.m_to = _to;
		tween.m_duration = _duration;
		tween.m_ease = _ease;
		tween.m_delay = _delay;
		tween.m_loop = _loop;
		tween.m_onEnd = _onEnd;
		m_tweens.add(tween);
	}

	/**
	 * Removes every tween of _target; their end callbacks are not called.
	 */
	public synchronized void RemoveTweenable(Tweenable _target)
	{
		m_tweens.removeIf(tween -> tween.m_target == _target);
	}

	/**
	 * Moves every tween on by FlxG.elapsed. A finished tween is removed and calls its end callback, a PingPong one
	 * turns back.
	 */
	public void update()
	{
		final ArrayList<Tween> ended = new ArrayList<Tween>();
		synchronized(this)
		{
			for(Tween tween : m_tweens)
			{
				tween.m_time += FlxG.elapsed;
				if(tween.m_time < tween.m_delay)
				{
					continue;
				}
				if(!tween.m_bStarted)
				{
					tween.m_bStarted = true;
					// The start value is read here, so a tween added while another is changing the
					// target starts from wherever that one left it.
					tween.m_from = tween.m_bScale ? tween.m_target.scale() : tween.m_target.alpha();
				}
				// A 0.3 s tween with no delay is at 0.1 / 0.3 = 0.33 after 0.1 s; a zero duration
				// jumps straight to 1, with no division.
				final float progress = (tween.m_duration > 0.0f) ? Math.min(1.0f, (tween.m_time - tween.m_delay) / tween.m_duration) : 1.0f;
				final float value = tween.m_from + (tween.m_to - tween.m_from) * _ease(tween.m_ease, progress);
				if(tween.m_bScale)
				{
					tween.m_target.scale(value);
				}
				else
				{
					tween.m_target.alpha(value);
				}
				if(progress >= 1.0f)
				{
					if(tween.m_loop == LoopType.PingPong)
					{
						final float from = tween.m_from;
						tween.m_from = tween.m_to;
						tween.m_to = from;
						// Setting the time back to the delay restarts progress at 0 on the next
						// frame, now running from the old goal to the old start.
						tween.m_time = tween.m_delay;
					}
					else
					{
						ended.add(tween);
					}
				}
			}
			m_tweens.removeAll(ended);
		}
		// Callbacks run after the loop and outside the lock, so one that adds a tween does not
		// change m_tweens while it is being iterated.
		for(Tween tween : ended)
		{
			if(tween.m_onEnd != null)
			{
				tween.m_onEnd.onCallback(tween.m_target, null);
			}
		}
	}

	static float _ease(EaseType _ease, float _p)
	{
		if(_ease == EaseType.EASE_INOUTSIN)
		{
			// Half a cosine: 0 at 0, 0.5 at 0.5, 1 at 1.
			return (float)(-(Math.cos(Math.PI * _p) - 1.0) * 0.5);
		}
		// out bounce
		final float n = 7.5625f, d = 2.75f;
		// Four parabolas: p = 0.2 gives 7.5625 * 0.04 = 0.3025, and p = 1 falls in the last one,
		// 7.5625 * (1 - 2.625 / 2.75)^2 + 0.984375 = 1.
		if(_p < 1.0f / d)
		{
			return n * _p * _p;
		}
		if(_p < 2.0f / d)
		{
			_p -= 1.5f / d;
			return n * _p * _p + 0.75f;
		}
		if(_p < 2.5f / d)
		{
			_p -= 2.25f / d;
			return n * _p * _p + 0.9375f;
		}
		_p -= 2.625f / d;
		return n * _p * _p + 0.984375f;
	}
}
