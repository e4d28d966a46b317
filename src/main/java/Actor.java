/*
 * Defines the abstract base for every scripted world actor. Per-instance state lives in the shared
 * attribute array m_attrs: class id at 0, instance flags at 2, state at 3, elevation at 4, route
 * enable at 5, animation at 6 and 7, position at 8 and 9, zone at 10 to 13, and facing at 15.
 * m_params holds stats and condition arguments. Each tick, update counts down timers, advances the
 * route script, then runs the onStateN handler chosen by m_attrs[3]; setMode changes the state and
 * notifies the subclass. Handlers that finish a move, animation loop or sequence clear another
 * actor's m_busy, which lets that actor's paused route continue. Collision code works on the
 * static scratch rectangles and on m_remaining, which all actors share.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Subclasses must supply setupSubclass, which runs once the attributes are attached, and
 * onModeChanged, which runs after every state or facing change.
 */
public abstract class Actor {
    public String m_debugName;
    /**
     * Reusable buffer that getZoneRect fills and returns, so each caller gets the same array, and
     * the next call overwrites it.
     */
    public short[] m_zoneRect;
    public byte m_attackVariant;
    public short m_lifeS;
    public int m_index;
    public int m_id;
    /**
     * Indices used here: 3 name text id, 4 and 5 health and its maximum, 6 and 7 a second clamped
     * pair, 8 attack, 9 defence, 12 name colour index, 14 to 16 appear condition and its
     * arguments, 17 current move sequence, 18 and 19 variable slots written on appearing and on
     * death.
     */
    public int[] m_params;
    public static final byte m_solidTypes[] = {
            2, 3, 4, 7, 8, 9, 15
    };
    public int m_parentIndex;
    public boolean m_meleeLanded;

    /**
     * Only buffers and counters are set up here; m_attrs stays null until setAttributes or load,
     * so no other method may run before one of them. The value -1 marks no icon and no active or
     * interrupted route.
     */
    public Actor() {
        m_parentIndex = -1;
        m_modeTimer = 0;
        m_pauseTimer = 0;
        m_cooldown = 0;
        m_frame = new short[2];
        m_prevFrame = new short[2];
        m_turnTimer = 0;
        m_stunTimer = 0;
        m_zoneRect = new short[4];
        m_floatTexts = new Vector();
        m_iconId = -1;
        m_routeIndex = -1;
        m_routeStep = -1;
        m_routeSub = -1;
        m_lifeS = 0;
        m_queue = new Vector();
        m_tmpBox = new short[2];
        m_keyframe = 0;
    }

    /**
     * Keeps the caller's array itself, not a copy, so later writes through either reference are
     * shared. The state is forced to 0 and the start position is recorded before setupSubclass
     * runs, so the subclass sees a registered actor in state 0.
     */
    public void setAttributes(short[] attrs) {
        m_attrs = attrs;
        m_attrs[3] = 0;
        Engine.registerActor(this);
        m_startX = m_attrs[8];
        m_startY = m_attrs[9];
        setupSubclass();
        m_debugName = "I'm a ghost";
    }

    /**
     * Empties the pending queue and clears its flag together, so the two cannot disagree.
     */
    public void clearQueue() {
        m_queued = false;
        m_queue.removeAllElements();
    }

    /**
     * The write order here is the save format; load must read the same fields in the same order,
     * or every later value is misread.
     */
    public void save(DataOutputStream out)
            throws Exception {
        Util.writeShortArray(m_attrs, out);
        Util.writeIntArray(m_params, out);
        out.writeBoolean(m_busy);
        out.writeInt(m_waitCount);
        out.writeInt(m_routeIndex);
        out.writeInt(m_routeStep);
        out.writeInt(m_routeSub);
        Util.writeByteArray2D(m_routes, out);
        Util.writeShortArray(m_boundBox, out);
        out.writeShort(m_height);
        DebugLog.print("actor " + m_attrs[1] + " save.");
    }

    /**
     * Replaces m_attrs and m_params with new arrays. Any reference that still points to the old
     * attribute array stops tracking this actor.
     */
    public void load(DataInputStream in)
            throws Exception {
        m_attrs = Util.readShortArray(in);
        m_params = Util.readIntArray(in);
        m_busy = in.readBoolean();
        m_waitCount = in.readInt();
        m_routeIndex = in.readInt();
        m_routeStep = in.readInt();
        m_routeSub = in.readInt();
        m_routes = Util.readByteArray2D(in);
        m_boundBox = Util.readShortArray(in);
        m_height = in.readShort();
        DebugLog.print("actor " + m_attrs[1] + " parse.");
    }

    /**
     * Instance flag bits live in m_attrs[2]. setFlag and clearFlag change only the bits in the
     * mask and leave the others alone.
     */
    public final void setFlag(int mask) {
        m_attrs[2] |= mask;
    }

    public final void clearFlag(int mask) {
        m_attrs[2] &= ~mask;
    }

    public final boolean hasFlag(int mask) {
        return (m_attrs[2] & mask) != 0;
    }

    /**
     * Tests the per-class flag table, indexed by the class id in m_attrs[0], rather than this
     * instance's own flags.
     */
    public final boolean hasTypeFlag(int mask) {
        return testBits(Engine.m_classFlags[m_attrs[0]], mask);
    }

    public static final boolean testBits(int bits, int mask) {
        return (bits & mask) != 0;
    }

    /**
     * Copies zone corners 10 to 13 into the shared buffer. Its contents are valid only until the
     * next getZoneRect call on this actor.
     */
    public final short[] getZoneRect() {
        m_zoneRect[0] = m_attrs[10];
        m_zoneRect[1] = m_attrs[11];
        m_zoneRect[2] = m_attrs[12];
        m_zoneRect[3] = m_attrs[13];
        return m_zoneRect;
    }

    /**
     * Runs only when m_attrs[5] is -1 or more. There are three cases: busy (count down m_waitCount
     * and stop waiting at zero), idle with no route (ask Engine for a triggered route and run it),
     * or interrupted (resume at the saved step and sub-step). For example, m_waitCount 3 clears
     * m_busy on the third tick. When busy with a count of 0, only another actor's completion
     * handler clears m_busy.
     */
    public final void updateRoute() {
        if (m_attrs[5] > -1) {
            if (m_busy) {
                if (m_waitCount > 0) {
                    m_waitCount--;
                    if (m_waitCount <= 0) {
                        m_busy = false;
                    }
                }
            } else if (m_routeIndex == -1 && m_routeStep == -1) {
                // The route index must stay valid for m_routes, because the resume branch indexes
                // m_routes with it on later ticks.
                int route = Engine.findTriggeredRoute(this);
                if (route > -1) {
                    m_routeIndex = route;
                    Engine.runRoute(this, m_routes[route]);
                    if (!isRouteDone()) {
                        m_busy = true;
                        // Engine leaves the paused position in m_resumeStep and m_resumeSub after
                        // running a route; copying them here lets the next call resume from that
                        // point.
                        m_routeStep = Engine.m_resumeStep;
                        m_routeSub = Engine.m_resumeSub;
                    } else {
                        m_routeIndex = -1;
                    }
                }
            } else {
                // resume the interrupted route where it stopped
                Engine.resumeRoute(this, m_routes[m_routeIndex], m_routeStep, m_routeSub);
                // Both are reset before the done check, so a finished route leaves them at -1, and
                // the next idle tick searches for a new trigger.
                m_routeStep = -1;
                m_routeSub = -1;
                if (!isRouteDone()) {
                    m_busy = true;
                    m_routeStep = Engine.m_resumeStep;
                    m_routeSub = Engine.m_resumeSub;
                } else {
                    m_routeIndex = -1;
                }
            }
        }
    }

    /**
     * Reads Engine's global result from the most recent runRoute or resumeRoute call, so it is
     * meaningful only right after one of them.
     */
    public final boolean isRouteDone() {
        if (Engine.isRouteDone()) {
            return true;
        } else {
            return false;
        }
    }

    // Runs the handler of the current state; false for an unknown state.
    public boolean update() {
        // Timers and the route step run before the state handler, so the handler sees any state or
        // flags the route step left this tick.
        tickTimers();
        updateRoute();
        switch (m_attrs[3]) {
            case 0:
                onState0();
                return true;

            case 1:
                onState1();
                return true;

            case 2:
                onState2();
                return true;

            case 3:
                onState3();
                return true;

            case 4:
                onState4();
                return true;

            case 5:
                onState5();
                return true;

            case 6:
                onState6();
                return true;

            case 7:
                onState7();
                return true;

            case 8:
                onState8();
                return true;

            case 9:
                onState9();
                return true;

            case 10:
                onState10();
                return true;

            case 11:
                onState11();
                return true;
        }
        return false;
    }

    /**
     * Each timer stops at zero instead of going negative. The animation step then checks the
     * current frame's first nibble, and a value of 1 makes the device vibrate.
     */
    public void tickTimers() {
        if (m_stunTimer > 0) {
            m_stunTimer--;
        }
        if (m_turnTimer > 0) {
            m_turnTimer--;
        }
        if (m_cooldown > 0) {
            m_cooldown--;
        }
        if (m_attrs[6] >= 0) {
            Animation anim = Engine.m_animations[m_attrs[6]];
            if (anim == null) {
                return;
            }
            switch (anim.getNibble1(m_attrs[7], m_frame[0])) {
                case 1:
                    Engine.vibrate(10, 500);
                    break;
            }
        }
    }

    public void onState0() {
    }

    /**
     * Puts the actor in state 2, loops anim the given number of times, then releases waiter. With
     * times of 0 or less the countdown never starts, so the waiter is not released by this path.
     */
    public final void startAnimRepeat(Actor waiter, int anim, int times, boolean idleWhenDone) {
        setMode((short) 2);
        setAnim((short) anim);
        m_repeatCount = times;
        m_idleWhenDone = idleWhenDone;
        m_waiter = waiter;
    }

    /**
     * Frame movement and frame events fire only on the frame's first tick (canAct), so a frame
     * held for several ticks moves and attacks once. Event 1 triggers meleeAttack and event 2
     * triggers shoot.
     */
    public void onState2() {
        if (canAct()) {
            int step = getFrameStep();
            if (step > 0) {
                moveDistance(m_attrs[15], (short) step);
            }
            byte event = getFrameEvent();
            if (event == 1) {
                meleeAttack();
            } else if (event == 2) {
                shoot();
            }
        }
        Animation anim = Engine.m_animations[m_attrs[6]];
        // Each pass through the sequence's last step counts one repetition. With times 2, the
        // waiter is released at the end of the second loop.
        if (anim.isLastStep(m_attrs[7], m_frame) && m_repeatCount > 0) {
            m_repeatCount--;
            if (m_repeatCount <= 0) {
                // m_waiter must be set, because startAnimRepeat stores it; a null waiter throws
                // here.
                m_waiter.m_busy = false;
                if (m_idleWhenDone) {
                    setMode((short) 0);
                }
            }
        }
    }

    public void onState3() {
    }

    public void onState1() {
    }

    /**
     * Walks toward the target one axis at a time, finishing x before y. The frame step is clamped
     * so the actor lands exactly on the target; for example, x 100, target 96 and step 6 give
     * direction 0 and step 4. The actor stays in state 4 until both coordinates match.
     */
    public void onState4() {
        int step = (short) getFrameStep();
        short x = m_attrs[8];
        short y = m_attrs[9];
        byte dir = 1;
        if (x < m_targetX)
        {
            dir = 1;
            if (m_targetX - x < step) {
                step = m_targetX - x;
            }
        } else if (x > m_targetX) {
            dir = 0;
            if (x - m_targetX < step) {
                step = x - m_targetX;
            }
        } else if (y < m_targetY)
        {
            dir = 3;
            if (m_targetY - y < step) {
                step = m_targetY - y;
            }
        } else if (y > m_targetY) {
            dir = 2;
            if (y - m_targetY < step) {
                step = y - m_targetY;
            }
        }
        // setDirection also fires onModeChanged, so it is called only on a real change of facing.
        if (dir != m_attrs[15])
        {
            setDirection((short) dir);
        }
        if (moveDistance((short) dir, (short) step) == 0) {
        }
        // On arrival the actor takes the requested final facing and goes idle. Flag 512, set by
        // moveTo when notify was true, decides whether the waiter is released.
        if (m_targetX == m_attrs[8] && m_targetY == m_attrs[9]) {
            setDirection(m_targetDir);
            setMode((short) 0);
            if (hasFlag(512)) {
                clearFlag(512);
                if (!m_waiter.m_busy) {
                }
                m_waiter.m_busy = false;
            }
        }
    }

    /**
     * Stores the target and the final facing, then enters state 4. The waiter is recorded only
     * when notify is true, and flag 512 tells onState4 to release it on arrival.
     */
    public final void moveTo(short x, short y, short dir, boolean notify, Actor waiter) {
        m_targetX = x;
        m_targetY = y;
        m_targetDir = dir;
        setMode((short) 4);
        if (notify) {
            m_waiter = waiter;
            setFlag(512);
        }
    }

    public void onState5() {
    }

    /**
     * Default hooks for frame events 1 and 2. They do nothing and return false; subclasses
     * override them.
     */
    public boolean meleeAttack() {
        return false;
    }

    public boolean shoot() {
        return false;
    }

    public void onState6() {
    }

    /**
     * Returns to idle as soon as the current animation wraps or stops advancing.
     */
    public void onState7() {
        if (atEnd()) {
            setMode((short) 0);
        }
    }

    /**
     * When the dying animation ends, the actor turns off flags 128, 8 and 16 and sets flag 256.
     * paint checks flag 256 to hide overlays, and appear condition 3 of other actors waits on it.
     * A variable slot in m_params[19], when 0 or more, is set to 1.
     */
    public void onState8() {
        if (atEnd()) {
            clearFlag(128);
            setFlag(256);
            clearFlag(8);
            clearFlag(16);
            if (m_params[19] >= 0) {
                Engine.m_vars[m_params[19]] = 1;
            }
        }
    }

    /**
     * m_seq is allocated on first use. m_params[17] must be set before setSequenceStep, because
     * that method reads the animation through m_params[17] rather than through its seq argument.
     */
    public void startSequence(int seq) {
        if (m_seq == null) {
            m_seq = new short[6];
        }
        m_params[17] = seq;
        setSequenceStep(seq, 0, 0);
        m_seq[2] = MoveSequences.m_sequences[seq][m_seq[0]][1];
    }

    /**
     * Each sequence entry is {path index, repeat count, animation}. Loading a step fills the step
     * count, step index, path, path position and animation, but leaves the repeat count to the
     * caller.
     */
    public void setSequenceStep(int seq, int step, int pathPos) {
        m_seq[1] = (short) MoveSequences.m_sequences[seq].length;
        m_seq[0] = (short) step;
        m_seq[4] = MoveSequences.m_sequences[seq][m_seq[0]][0];
        m_seq[3] = (short) pathPos;
        m_seq[5] = MoveSequences.m_sequences[m_params[17]][m_seq[0]][2];
    }

    /**
     * Applies one x/y offset pair from the current path each tick. For example, a path of 6 shorts
     * holds 3 pairs; with a repeat count of 2 that step lasts 6 ticks before the next step loads.
     */
    public void onState9() {
        if (m_seq == null) {
            return;
        }
        if (m_attrs[7] != m_seq[5]) {
            setAnim(m_seq[5]);
        }
        short paths[][] = MoveSequences.m_paths;
        // Each pair takes two shorts, so the number of positions is half the array length.
        short pathLength = (short) (paths[m_seq[4]].length >> 1);
        // the step table holds x/y offset pairs
        short dx = paths[m_seq[4]][m_seq[3] * 2 + 0];
        short dy = paths[m_seq[4]][m_seq[3] * 2 + 1];
        m_attrs[8] += dx;
        m_attrs[9] += dy;
        m_seq[3]++;
        // At the end of a path, either the same path repeats or the next step loads. After the
        // last step, the sequence releases its waiter, writes the linked variable, clears
        // m_params[17] and goes idle.
        if (m_seq[3] >= pathLength) {
            m_seq[2]--;
            if (m_seq[2] <= 0) {
                m_seq[0]++;
                if (m_seq[0] >= m_seq[1]) {
                    if (m_sequenceWaiter != null) {
                        m_sequenceWaiter.m_busy = false;
                        m_sequenceWaiter = null;
                    }
                    if (m_linkSlot >= 0) {
                        Engine.m_vars[m_linkSlot] = (short) m_linkValue;
                        m_linkSlot = -1;
                    }
                    m_params[17] = -1;
                    setMode((short) 0);
                } else {
                    setSequenceStep(m_params[17], m_seq[0], 0);
                    m_seq[2] = MoveSequences.m_sequences[m_params[17]][m_seq[0]][1];
                }
            } else {
                // A repeat restarts the same path at position 0 without touching the remaining
                // count, which was already decremented.
                setSequenceStep(m_params[17], m_seq[0], 0);
            }
        }
    }

    /**
     * A varIndex below 0 means no variable is written on completion. The waiter, which may be
     * null, is released when the last step ends.
     */
    public void startLinkedSequence(Actor waiter, int seq, int varIndex, int value) {
        m_sequenceWaiter = waiter;
        m_linkSlot = varIndex;
        m_linkValue = value;
        startSequence(seq);
        setMode((short) 9);
    }

    /**
     * Gates the actor's appearance on the condition in m_params[14]. Once m_ready is set, the next
     * tick clears variable m_params[18] (if 0 or more), sets flag 16 so the actor counts as a
     * solid body in moveDistance, and enters state 11, which goes idle on the tick after.
     */
    public void onState10() {
        if (m_ready) {
            m_ready = false;
            if (m_params[18] >= 0) {
                Engine.m_vars[m_params[18]] = 0;
            }
            setFlag(16);
            setMode((short) 11);
        } else if (m_appearDelay > 0) {
            m_appearDelay--;
            if (m_appearDelay <= 0) {
                // Readiness takes effect only on the following tick, when the first branch sees
                // m_ready.
                m_ready = true;
            }
        } else {
            switch (m_params[14])
            {
                default:
                    break;

                // Condition 0 appears at once.
                case 0:
                    m_ready = true;
                    break;

                // Condition 1 waits for actor m_params[16], with a class AI value of 98, to be in
                // state 1. It then waits m_params[15] ticks if that is positive, or appears at
                // once otherwise.
                case 1:
                    Actor zone = Engine.getActor(m_params[16]);
                    if (zone != null && Engine.m_classAi[zone.m_attrs[0]] == 98 && zone.m_attrs[3] == 1) {
                        if (m_params[15] > 0) {
                            m_appearDelay = (short) m_params[15];
                        } else {
                            m_ready = true;
                        }
                    }
                    break;

                // Condition 2 appears once this actor's zone rectangle overlaps the camera's view
                // rectangle.
                case 2:
                    if (Util.rectsIntersect(Camera.getViewRect(), getZoneRect())) {
                        m_ready = true;
                    }
                    break;

                // Condition 3 appears once actor m_params[16] has flag 256, or when that actor
                // does not exist.
                case 3:
                    Actor awaited = Engine.getActor(m_params[16]);
                    if (awaited != null && !awaited.hasFlag(256)) {
                        break;
                    }
                    m_ready = true;
                    break;

                // Condition 4 starts a delay of m_params[15] ticks. A value of 0 or less sets no
                // delay, so this case runs again on every tick.
                case 4:
                    m_appearDelay = (short) m_params[15];
                    break;

                // Condition 5 appears once game variable m_params[15] is positive.
                case 5:
                    if (Engine.m_vars[m_params[15]] > 0) {
                        m_ready = true;
                    }
                    break;

                // Condition 6 appears once actor m_params[16] stands inside this actor's zone. A
                // negative id disables the check.
                case 6:
                    if (m_params[16] >= 0) {
                        Actor visitor = Engine.getActor(m_params[16]);
                        if (visitor != null &&
                                touches(visitor)) {
                            m_ready = true;
                        }
                    }
                    break;
            }
        }
    }

    public void onState11() {
        setMode((short) 0);
    }

    // Follows this actor's cut-scene timeline (9 bytes per keyframe) and interpolates the position between keyframes.
    public void updateTrailer() {
        byte[] track = Engine.m_trailerKeys[Engine.m_trailer][m_timeline];
        int keyCount = track.length / 9;
        int offset;
        do {
            offset = m_keyframe * 9;
            byte keyFlags = track[offset + 8];
            if (Engine.m_trailerTime == Engine.makeShort(track[offset + 0], track[offset + 0 + 1]))
            {
                // A key is applied only on the first of its three frames, so its flags, position
                // and animation are set once rather than on every frame.
                if (Engine.m_trailerFrame % 3 == 0) {
                    // Flag bits 2 or 4 take the actor out of the collision set (flags 16 and 8
                    // cleared); otherwise flag 16 is set. Bit 1 chooses facing 1 instead of 3.
                    if ((keyFlags & 2) == 2 || (keyFlags & 4) == 4) {
                        clearFlag(16);
                        clearFlag(8);
                    } else {
                        setFlag(16);
                    }
                    if ((keyFlags & 1) == 1) {
                        setDirection((short) 1);
                    } else {
                        setDirection((short) 3);
                    }
                    // Bit 8 ends this actor's timeline by setting m_timeline to -1.
                    if ((keyFlags & 8) == 8) {
                        m_timeline = -1;
                        return;
                    }
                    int anim = track[offset + 2] & 0xff;
                    m_attrs[8] =
                            Engine.makeShort(track[offset + 4], track[offset + 4 + 1]);
                    m_attrs[9] =
                            Engine.makeShort(track[offset + 6], track[offset + 6 + 1]);
                    if (Engine.m_classAi[m_attrs[0]] == 96) {
                    }
                    setAnim((short) anim);
                }
                break;
            }
            // The search stops once the time is past the last key, or lies strictly between this
            // key and the next one.
            if (Engine.m_trailerTime > Engine.makeShort(track[track.length - 9 + 0], track[track.length - 9 + 0 + 1]) ||
                    Engine.m_trailerTime > Engine.makeShort(track[offset + 0], track[offset + 0 + 1]) &&
                            Engine.m_trailerTime < Engine.makeShort(track[offset + 9 + 0], track[offset + 9 + 0 + 1])) {
                break;
            }
            // Time earlier than this key moves the search one key back. Time before the first key
            // takes the actor out of collision (flag 16 cleared) and ends the call.
            if (Engine.m_trailerTime < Engine.makeShort(track[offset + 0], track[offset + 0 + 1])) {
                m_keyframe--;
                if (m_keyframe < 0) {
                    clearFlag(16);
                    m_keyframe = 0;
                    return;
                }
                continue;
            }
            if (Engine.m_trailerTime >= Engine.makeShort(track[offset + 9 + 0], track[offset + 9 + 0 + 1])) {
                m_keyframe++;
            }
        } while (true);
        // Interpolation needs a following key, so it is skipped on the last key.
        if (m_keyframe < keyCount - 1) {
            short x0 = Engine.makeShort(track[offset + 4], track[offset + 4 + 1]);
            short y0 = Engine.makeShort(track[offset + 6], track[offset + 6 + 1]);
            short x1 = Engine.makeShort(track[offset + 4 + 9], track[offset + 4 + 9 + 1]);
            short y1 = Engine.makeShort(track[offset + 6 + 9], track[offset + 6 + 9 + 1]);
            // Span and elapsed are both measured in frames. For example, key times 10 and 12 with
            // x 0 and 60 give span 6; at frame 33, elapsed is 33 - 30 = 3, so x = 0 + 60 * 3 / 6 =
            // 30.
            int span = (Engine.makeShort(track[offset + 9 + 0], track[offset + 9 + 0 + 1]) - Engine.makeShort(track[offset + 0], track[offset + 0 + 1])) * 3;
            int elapsed =
                    Engine.m_trailerFrame - Engine.makeShort(track[offset + 0], track[offset + 0 + 1]) * 3;
            m_attrs[8] = (short) (x0 + ((x1 - x0) * elapsed) / span);
            m_attrs[9] = (short) (y0 + ((y1 - y0) * elapsed) / span);
        }
    }

    /**
     * The sprite is drawn raised by the elevation in m_attrs[4]. It is mirrored for facings 1, 5
     * and 7, which dirToAngle maps to 0, 45 and 315 degrees. A negative animation id draws
     * nothing.
     */
    public void paint(Graphics g, int x, int y) { // x, y: screen position
        Animation anim = null;
        try {
            short animId = m_attrs[6];
            if (animId < 0) {
                return;
            }
            anim = Engine.m_animations[animId];
            if (anim == null) {
                System.out.println(">>paint(): Cant paint! maybe you don't set \"Pack Anim?\" to \"No\"!! Or you dont select this animation into this scene! Or has error in load animation\n\tactorID=" + m_attrs[1] +
                        "\n\tclassID=" + m_attrs[0] +
                        "\n\tanimationID=" + animId);
                return;
            }
            // Class flag 32 switches to slot-based drawing with m_partSlots instead of a single
            // subframe.
            if (!hasTypeFlag(32)) {
                try {
                    anim.drawSubframe(g, m_attrs[7], m_frame[0], x, y - m_attrs[4],
                            m_attrs[15] ==
                                    1 ||
                                    m_attrs[15] == 5 ||
                                    m_attrs[15] == 7);
                } catch (Exception exception1) {
                    exception1.printStackTrace();
                }
            } else {
                anim.applySlotsAndDraw(g, m_attrs[7], m_frame[0], x,
                        y - m_attrs[4],
                        m_attrs[15] == 1 || m_attrs[15] == 5 || m_attrs[15] == 7, m_partSlots);
            }
            // Flag 256, set when the death animation ends, hides floating texts, the health bar,
            // the icon, the overlay and the target marker.
            if (!hasFlag(256)) {
                paintFloatTexts(g, x, y);
                // The health bar appears only outside state 8, for classes with flag 4 or 2, and
                // while the global health-bar toggle is on.
                if (m_attrs[3] != 8 &&
                        ((Engine.m_classFlags[m_attrs[0]] & 4) == 4 ||
                                (Engine.m_classFlags[m_attrs[0]] & 2) == 2) && Engine.m_showHealthBars) {
                    paintHealthBar(g, x, y);
                }
                paintIcon(g, x, y - 50);
                paintOverlay(g, x, y - 50);
                if (this == Engine.m_player.m_aimTarget) {
                    Hero.paintTargetMarker(g, this, m_height);
                }
            }
        } catch (Exception exception) {
            // The outer catch keeps any exception thrown while drawing, including one from
            // paintHealthBar, inside this call.
            exception.printStackTrace();
        }
        anim = null;
    }

    /**
     * Fill width is health * 20 / max + 1. For example, 5 of 10 gives 11 px and full health gives
     * 21 px, matching the outline, which Graphics.drawRect draws one pixel wider than its width. A
     * maximum of 0 throws, and paint's catch handles it.
     */
    public final void paintHealthBar(Graphics g, int x, int y) {
        byte barWidth = 20;
        byte barHeight = 2;
        int left = x - barWidth / 2;
        int top = y - 50;
        int fill = m_params[4] * barWidth / m_params[5] + 1;
        g.setColor(0xff0000);
        g.fillRect(left, top, fill, barHeight);
        g.setColor(0);
        g.drawRect(left, top, barWidth, barHeight);
        if (m_params[3] >= 0) {
            // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the name sits centered just
            // above the bar. The colour comes from m_nameColors at m_params[12].
            Util.drawOutlinedString(g,
                    Engine.getText(m_params[3]), x,
                    top - 3, 33, Engine.m_nameColors[m_params[12]],
                    0);
        }
    }

    /**
     * An id of -1 hides the icon, because paintIcon draws only when the id is not -1.
     */
    public final void setIcon(int icon) {
        if (m_iconId != icon) {
            m_iconId = icon;
        }
    }

    public final void paintIcon(Graphics g, int x, int y) {
        if (m_iconId != -1) {
            Engine.drawIcon(g, m_iconId, x, y);
        }
    }

    public void paintOverlay(Graphics g, int x, int y) {
    }

    // Each entry is {text, age}; entries are dropped once their age reaches 8.
    public final void paintFloatTexts(Graphics g, int x, int y) {
        for (int k = 0; k < m_floatTexts.size(); k++) {
            String entry[] =
                    (String[]) m_floatTexts.elementAt(k);
            int age = Integer.parseInt(entry[1]);
            if (entry[0].startsWith("-")) {
                age++;
            } else if (++age > 0) {
                Util.drawOutlinedString(g,
                        entry[0], x, y - 20 - age * 2, 33, 0xf0fa09,
                        0);
            }
            // The entry is removed and reinserted at the same index so its position stays the
            // same. When it is dropped, k-- keeps the next entry from being skipped.
            m_floatTexts.removeElementAt(k);
            if (age < 8) {
                entry[1] = String.valueOf(age);
                m_floatTexts.insertElementAt(entry, k);
            } else {
                k--;
            }
        }
    }

    /**
     * Runs from setAttributes once m_attrs, registration and the start position are in place.
     */
    public abstract void setupSubclass();

    /**
     * Does nothing without a source. Otherwise it faces the attacker or bullet origin, aims the
     * knockback away from it, and takes the hurt variant from the attacker's current frame or the
     * bullet's value 4, then enters state 6.
     */
    public void hurt(Actor attacker, Bullet bullet) {
        if (attacker != null || bullet != null) {
            int variant = 0;
            if (attacker != null || bullet != null) {
                short dir;
                if (attacker != null) {
                    variant = attacker.getHitVariant();
                    dir = dirTo(attacker);
                } else {
                    variant = bullet.getValue(4);
                    dir = dirToPoint(bullet.getValue(-1),
                            bullet.getValue(-2));
                }
                setDirection(dir);
                if (attacker != null) {
                    setKnockbackFrom(attacker.m_attrs[8],
                            attacker.m_attrs[9], true);
                } else {
                    setKnockbackFrom(bullet.getValue(-1),
                            bullet.getValue(-2), true);
                }
            }
            m_hurtVariant = (byte) variant;
            setMode((short) 6);
        }
    }

    /**
     * Facing and knockback are set only when there is a source, but flag 128 and state 8 are
     * applied in every case.
     */
    public void die(Actor attacker, Bullet bullet) {
        if (attacker != null || bullet != null) {
            short dir;
            if (attacker != null) {
                dir = dirTo(attacker);
            } else {
                dir = dirToPoint(bullet.getValue(-1), bullet.getValue(-2));
            }
            setDirection(dir);
            if (attacker != null) {
                setKnockbackFrom(attacker.m_attrs[8], attacker.m_attrs[9], true);
            } else {
                setKnockbackFrom(bullet.getValue(-1), bullet.getValue(-2), true);
            }
        }
        setFlag(128);
        setMode((short) 8);
    }

    /**
     * A negative bullet damage removes the full maximum health, killing the actor. The raw bullet
     * value is returned, so lethal bullets return a negative number.
     */
    public int hitByBullet(Bullet bullet) {
        short damage = bullet.getValue(-5);
        if (damage < 0) {
            addHealth(-m_params[5]);
        } else {
            addHealth(-damage);
        }
        if (m_params[4] <= 0) {
            die(null, bullet);
        } else {
            hurt(null, bullet);
        }
        return damage;
    }

    /**
     * Health is reduced inside applyDamage before the check, so this hit alone decides between die
     * and hurt.
     */
    public int hitByMelee(Actor attacker) {
        int attack = attacker.getAttack();
        int defence = getDefence();
        int damage = applyDamage(attack, defence);
        if (m_params[4] <= 0) {
            die(attacker, null);
        } else {
            hurt(attacker, null);
        }
        return damage;
    }

    /**
     * Damage is 80 % of attack minus defence, floored at 0, plus 20 % of attack. For example,
     * attack 50 and defence 30 give 16 + 10 = 26; attack 10 and defence 40 give 0 + 2 = 2.
     */
    public final int applyDamage(int attack, int defence) {
        int damage = (attack - defence) * 80 / 100;
        if (damage < 0) {
            damage = 0;
        }
        damage += attack * 20 / 100;
        addHealth(-damage);
        return damage;
    }

    // Moves in steps of at most 15, stopping at the first obstacle; returns the distance covered.
    public final short moveDistance(short dir, short distance) {
        m_moveX = m_attrs[8];
        short posX = m_moveX;
        m_moveY = m_attrs[9];
        short posY = m_moveY;
        m_remaining = distance;
        short moved = 0;
        do {
            if (m_remaining <= 0) {
                break;
            }
            short backOff = 0;
            short step;
            if (m_remaining > 15) {
                step = 15;
                m_remaining -= 15;
            } else {
                step = m_remaining;
                m_remaining = 0;
            }
            stepInDir(dir, step);
            // stepInDir leaves the point unchanged when the step would cross the map edge, so the
            // step counts as 0.
            if (m_moveX == posX && m_moveY == posY) {
                step = 0; // the map's edge refused the step
            }
            // Puts this actor's body box at the tentative point in the shared scratch rectangle.
            Util.offsetRectCopy(m_boundBox,
                    m_tmpRectA, m_moveX, m_moveY);
            if (this == Engine.m_player) {
                // Arena and crate limits test only the point, not the body box.
                short limits[] = Arena.getCurrentRect();
                if (!Util.isInsideRect(m_moveX, m_moveY,
                        limits[0], limits[1], limits[2], limits[3])) {
                    short overlap = edgeDistance(m_moveX, m_moveY, limits,
                            dir);
                    if (overlap > backOff) {
                        backOff = overlap;
                    }
                }
                limits = Hero.m_crateBox;
                if (limits != null && !
                        Util.isInsideRect(m_moveX, m_moveY,
                                limits[0], limits[1], limits[2], limits[3])) {
                    short overlap = edgeDistance(m_moveX, m_moveY, limits,
                            dir);
                    if (overlap > backOff) {
                        backOff = overlap;
                    }
                }
            }
            if (Engine.m_map.getTerrainType(m_moveX, m_moveY) != 0) {
                // blocked map cell: collide with the whole tile
                m_tmpRectA[0] = m_tmpRectA[2] = m_moveX;
                m_tmpRectA[1] = m_tmpRectA[3] = m_moveY;
                short tileW = (short) Engine.m_map.getTileWidth();
                short tileH = (short) Engine.m_map.getTileHeight();
                // Tile bounds come from integer division. For example, tile width 16 and x 37 give
                // a tile from 32 to 48.
                m_tmpRectB[0] = (short) (((m_moveX / tileW) * tileW));
                m_tmpRectB[1] = (short) (((m_moveY / tileH) * tileH));
                m_tmpRectB[2] = (short) (((m_moveX / tileW) + 1) * tileW);
                m_tmpRectB[3] = (short) (((m_moveY / tileH) + 1) * tileH);
                short overlap = rectDistance(m_tmpRectA, m_tmpRectB, dir);
                if (overlap > backOff) {
                    backOff = overlap;
                }
            }
            // Rebuilt because the terrain test overwrote m_tmpRectA with a single point.
            Util.offsetRectCopy(m_boundBox,
                    m_tmpRectA, m_moveX, m_moveY);
            Actor player = null;
            int i = 0;
            int j = 0;
            for (i = 0; i < Engine.m_players.length; i++) {
                player = Engine.m_players[i];
                // Only bodies with class flag 64 and instance flag 16 block, and only when their
                // top (elevation plus height) reaches this actor's elevation, so the actor can
                // pass over lower bodies.
                if (player != null &&
                        player != this &&
                        player.m_boundBox != null &&
                        player.hasTypeFlag(64) &&
                        player.hasFlag(16) &&
                        m_attrs[4] <= player.m_attrs[4] + player.m_height) {
                    Util.offsetRectCopy(player.m_boundBox,
                            m_tmpRectB, player.m_attrs[8],
                            player.m_attrs[9]);
                    short overlap =
                            rectDistance(m_tmpRectA, m_tmpRectB, dir);
                    if (overlap > backOff) {
                        backOff = overlap;
                    }
                }
            }

            for (j = 0; j < Engine.m_solidCount; j++) {
                Actor actor = Engine.getActor(Engine.m_solidIds[j]);
                if (actor != null &&
                        actor != this &&
                        actor.m_boundBox != null &&
                        actor.hasTypeFlag(64) &&
                        actor.hasFlag(16) &&
                        (!(actor instanceof Grabber) || !(this instanceof Grabber)) &&
                        m_attrs[4] <= actor.m_attrs[4] + actor.m_height) {
                    Util.offsetRectCopy(actor.m_boundBox,
                            m_tmpRectB, actor.m_attrs[8],
                            actor.m_attrs[9]);
                    short overlap =
                            rectDistance(m_tmpRectA, m_tmpRectB, dir);
                    if (overlap > backOff) {
                        backOff = overlap;
                    }
                }
            }

            // A backOff larger than the chunk makes the step negative, moving the actor backward
            // by the difference. For example, chunk 15 and overlap 18 give -3.
            step -= backOff;
            switch (dir) {
                default:
                    break;

                case 0:
                    posX -= step;
                    break;

                case 1:
                    posX += step;
                    break;

                case 2:
                    posY -= step;
                    break;

                case 3:
                    posY += step;
                    break;
            }
            // moved is the net distance covered and can be less than requested, or negative.
            moved += step;
            m_moveX = posX;
            m_moveY = posY;
            if (backOff > 0) {
                m_remaining = 0;
            }
        } while (true);
        m_attrs[8] = posX;
        m_attrs[9] = posY;
        return moved;
    }

    // Moves along angle by distance in small steps; returns -1 when blocked.
    public int trySlide(int angle, int distance) {
        // 0 means the full path was free. After the call, the actor is at the last free point
        // either way.
        byte result = 0;
        int dx = Util.mulCos(distance, angle);
        // The y delta is negated so that positive angles point up the screen.
        int dy = -Util.mulSin(distance, angle);
        short startX = m_attrs[8];
        short startY = m_attrs[9];
        int x = startX;
        int y = startY;
        int freeX = startX;
        int freeY = startY;
        int stepX;
        int stepY;
        int steps;
        if (Math.abs(dx) >= 4 || Math.abs(dy) >= 4) {
            // The step count uses 8-bit fixed point so each step is about 4 px along the longer
            // axis. For example, dx 20 and dy 0 give 5 steps of stepX 4.
            steps = ((Math.abs(dx) > Math.abs(dy) ? Math.abs(dx) : Math.abs(dy)) << 8) / 4 >> 8;
            stepX = (dx << 8) / steps >> 8;
            stepY = (dy << 8) / steps >> 8;
        } else {
            steps = 1;
            stepX = dx;
            stepY = dy;
        }
        for (int step = 0; step < steps; step++) {
            try {
                if (Math.abs(stepX) >= Math.abs(stepY)) {
                    x += stepX;
                    if (angle != 90 && angle != 270) {
                        // Each step recomputes the other coordinate from the start point along the
                        // line, so rounding does not build up. The shifts treat Util.tan as having
                        // 12 fractional bits; vertical angles skip tan.
                        y = (-(x - startX) * Util.tan(angle) >> 12) + startY;
                    }
                } else {
                    y += stepY;
                    if (angle != 90 && angle != 270) {
                        x = ((-(y - startY) << 16) / Util.tan(angle) >> 4) + startX;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Unlike moveDistance, blocking here uses instance flag 8, and there is no elevation
            // or Grabber check.
            if (Engine.m_map.getTerrainType(x, y) != 0) {
                result = -1;
                break;
            }
            Util.offsetRectCopy(m_boundBox,
                    m_tmpRectA, x, y);
            Actor player = null;
            int p = 0;
            int s = 0;
            for (p = 0; p < Engine.m_players.length; p++) {
                player = Engine.m_players[p];
                if (player != null &&
                        player != this &&
                        player.m_boundBox != null &&
                        player.hasTypeFlag(64) &&
                        player.hasFlag(8)) {
                    Util.offsetRectCopy(player.m_boundBox,
                            m_tmpRectB, player.m_attrs[8], player.m_attrs[9]);
                    if (Util.rectsIntersect(m_tmpRectA, m_tmpRectB)) {
                        result = -1;
                        break;
                    }
                }
            }

            for (s = 0; s < Engine.m_solidCount; s++) {
                Actor actor = Engine.getActor(Engine.m_solidIds[s]);
                if (actor != null &&
                        actor != this &&
                        actor.m_boundBox != null &&
                        actor.hasTypeFlag(64) &&
                        actor.hasFlag(8)) {
                    Util.offsetRectCopy(actor.m_boundBox,
                            m_tmpRectB, actor.m_attrs[8], actor.m_attrs[9]);
                    if (Util.rectsIntersect(m_tmpRectA, m_tmpRectB)) {
                        result = -1;
                        break;
                    }
                }
            }

            if (result != 0) {
                break;
            }
            freeX = x;
            freeY = y;
        }

        setPosition((short) freeX, (short) freeY);
        return result;
    }

    /**
     * A step that would reach or cross the map edge is refused entirely rather than shortened. For
     * example, m_moveX 10 with step 15 toward direction 0 leaves x at 10.
     */
    private final void stepInDir(int dir, int step) {
        switch (dir) {
            default:
                break;

            case 0:
                if (m_moveX > step) {
                    m_moveX -= step;
                }
                break;

            case 1:
                if (m_moveX < Engine.m_map.getPixelWidth() - step) {
                    m_moveX += step;
                }
                break;

            case 2:
                if (m_moveY > step) {
                    m_moveY -= step;
                }
                break;

            case 3:
                if (m_moveY < Engine.m_map.getPixelHeight() - step) {
                    m_moveY += step;
                }
                break;
        }
    }

    /**
     * Returns how far the point lies beyond the rectangle's edge in the direction of travel, or 0
     * when inside. For example, direction 1, right edge 100 and x 108 give 8.
     */
    private static final short edgeDistance(short x, short y, short rect[], int dir) {
        if (Util.isInsideRect(x, y, rect[0], rect[1], rect[2], rect[3])) {
            return 0;
        }
        short distance = 0;
        switch (dir) {
            default:
                break;

            case 0:
                distance = (short) (rect[0] - x);
                break;

            case 1:
                distance = (short) (x - rect[2]);
                break;

            case 2:
                distance = (short) (rect[1] - y);
                break;

            case 3:
                distance = (short) (y - rect[3]);
                break;
        }
        return distance;
    }

    /**
     * Returns how deep the moving box goes into the obstacle along the direction, plus 1, so
     * backing off by it leaves the two boxes apart. For example, moving right with box right 50
     * and obstacle left 45 gives 6.
     */
    private static final short rectDistance(short box[], short obstacle[], int dir) {
        if (!Util.rectsIntersect(box, obstacle)) {
            return 0;
        }
        short overlap = 0;
        switch (dir) {
            default:
                break;

            case 0:
                overlap = (short) (obstacle[2] - box[0] + 1);
                break;

            case 1:
                overlap = (short) (box[2] - obstacle[0] + 1);
                break;

            case 2:
                overlap = (short) (obstacle[3] - box[1] + 1);
                break;

            case 3:
                overlap = (short) (box[3] - obstacle[1] + 1);
                break;
        }
        return overlap;
    }

    /**
     * Returns 0 for no body box or no overlap, 2 when this body strictly contains rect, 3 when it
     * lies strictly inside rect, and 1 for any other overlap.
     */
    public int overlapType(short rect[]) {
        if (m_boundBox != null) {
            Util.offsetRectCopy(m_boundBox,
                    m_tmpRectA, m_attrs[8], m_attrs[9]);
            if (Util.rectsIntersect(rect, m_tmpRectA)) {
                if (m_tmpRectA[0] < rect[0] &&
                        m_tmpRectA[2] > rect[2] &&
                        m_tmpRectA[1] < rect[1] &&
                        m_tmpRectA[3] > rect[3]) {
                    return 2;
                }
                if (m_tmpRectA[0] > rect[0] &&
                        m_tmpRectA[2] < rect[2] &&
                        m_tmpRectA[1] > rect[1] &&
                        m_tmpRectA[3] < rect[3]) {
                    return 3;
                } else {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Positive amounts heal. The result is clamped between 0 and the maximum in m_params[5].
     */
    public final void addHealth(int amount) {
        m_params[4] += amount;
        clampStats();
    }

    /**
     * Keeps m_params[4] within 0 to m_params[5] and m_params[6] within 0 to m_params[7].
     */
    public final void clampStats() {
        if (m_params[4] < 0) {
            m_params[4] = 0;
        } else if (m_params[4] > m_params[5]) {
            m_params[4] = m_params[5];
        }
        if (m_params[6] < 0) {
            m_params[6] = 0;
        } else if (m_params[6] > m_params[7]) {
            m_params[6] = m_params[7];
        }
    }

    /**
     * Also runs when the new state equals the current one, resetting m_modeTimer and notifying the
     * subclass again.
     */
    public void setMode(short mode) {
        m_prevMode = m_attrs[3];
        m_attrs[3] = mode;
        m_modeTimer = 0;
        onModeChanged();
    }

    /**
     * Fires the same onModeChanged notification as setMode, so subclasses react to turning as
     * well.
     */
    public final void setDirection(short dir) {
        m_attrs[15] = dir;
        onModeChanged();
    }

    public abstract void onModeChanged();

    /**
     * Clears the freeze flag 1024 and resets the cursor. m_prevFrame becomes -1 so that atEnd
     * stays false until the first real advance.
     */
    public final void setAnim(short anim) {
        if (hasFlag(1024)) {
            clearFlag(1024);
        }
        m_attrs[7] = anim;
        m_frame[1] = 0;
        m_frame[0] = 0;
        m_prevFrame[0] = -1;
        m_prevFrame[1] = -1;
    }

    /**
     * True when the frame index went backward since the last advance (the animation wrapped) or
     * the cursor did not move forward. For example, previous {3, 2} and current {0, 0} give true.
     */
    public final boolean atEnd() {
        return m_frame[0] < m_prevFrame[0] ? true : m_frame[0] == m_prevFrame[0] && m_frame[1] <= m_prevFrame[1];
    }

    public final void setPosition(short x, short y) {
        m_attrs[8] = x;
        m_attrs[9] = y;
    }

    public final short getX() {
        return m_attrs[8];
    }

    public final short getY() {
        return m_attrs[9];
    }

    /**
     * Flag 1024 freezes the animation. The previous cursor is saved before advancing so atEnd can
     * compare the two.
     */
    public final void advanceFrame() {
        if (!hasFlag(1024)) {
            short animId = m_attrs[6];
            short seq = m_attrs[7];
            Animation anim;
            if (animId >= 0 && seq >= 0 && (anim = Engine.m_animations[animId]) != null) {
                System.arraycopy(m_frame, 0, m_prevFrame, 0, 2);
                anim.advanceCursor(seq, m_frame);
                anim = null;
            }
        }
    }

    /**
     * Gives the 4-way facing from this actor toward the other.
     */
    public final short dirTo(Actor other) {
        int dx = other.m_attrs[8] - m_attrs[8];
        int dy = other.m_attrs[9] - m_attrs[9];
        return dirFromDelta(dx, dy);
    }

    public final short dirTo8(Actor other) {
        int dx = other.m_attrs[8] - m_attrs[8];
        int dy = other.m_attrs[9] - m_attrs[9];
        return dir8FromDelta(dx, dy);
    }

    public final short dirToPoint(int x, int y) {
        int dx = x - m_attrs[8];
        int dy = y - m_attrs[9];
        return dirFromDelta(dx, dy);
    }

    public final byte getOppositeDir() {
        return opposite(m_attrs[15]);
    }

    public final byte oppositeOf(short dir) {
        return opposite(dir);
    }

    /**
     * Maps the angle to 4 facings: 1 for 315 to 44 degrees, 2 for 45 to 134, 0 for 135 to 224, and
     * 3 for 225 to 314. Only one 360 is subtracted, and anything still outside 0 to 359 gives -1.
     */
    public static final short dirFromDelta(int dx, int dy) {
        int angle = Util.atan2(dx, -dy);
        if (angle >= 360) {
            angle -= 360;
        }
        return (short) ((angle >= 0 && angle < 45) || (angle >= 315 && angle < 360) ? 1 :
                (angle >= 45 && angle < 135) ? 2 :
                        (angle >= 135 && angle < 225) ? 0 :
                                (angle >= 225 && angle < 315) ? 3 : -1);
    }

    /**
     * Uses 45-degree sectors centered on multiples of 45. Diagonals map as 5 up-right, 4 up-left,
     * 6 down-left and 7 down-right, matching dirToAngle.
     */
    public static final short dir8FromDelta(int dx, int dy) {
        int angle = Util.atan2(dx, -dy);
        if (angle >= 360) {
            angle -= 360;
        }
        return (short) ((angle >= 0 && angle < 23) || (angle >= 338 && angle < 360) ? 1 :
                (angle >= 23 && angle < 68) ? 5 :
                        (angle >= 68 && angle < 113) ? 2 :
                                (angle >= 113 && angle < 158) ? 4 :
                                        (angle >= 158 && angle < 203) ? 0 :
                                                (angle >= 203 && angle < 248) ? 6 :
                                                        (angle >= 248 && angle < 293) ? 3 :
                                                                (angle >= 293 && angle < 338) ? 7 : -1);
    }

    /**
     * Pairs 0 with 1, 2 with 3, 4 with 7 and 5 with 6. Any other value gives -1.
     */
    public static final byte opposite(int dir) {
        byte result = -1;
        switch (dir) {
            default:
                break;

            case 0:
                result = 1;
                break;

            case 1:
                result = 0;
                break;

            case 2:
                result = 3;
                break;

            case 3:
                result = 2;
                break;

            case 4:
                result = 7;
                break;

            case 5:
                result = 6;
                break;

            case 6:
                result = 5;
                break;

            case 7:
                result = 4;
                break;
        }
        return result;
    }

    /**
     * Returns the center angle of each facing's sector. Unknown facings give 0.
     */
    public static final short dirToAngle(int dir) {
        short angle = 0;
        switch (dir) {
            default:
                break;

            case 1:
                angle = 0;
                break;

            case 0:
                angle = 180;
                break;

            case 2:
                angle = 90;
                break;

            case 3:
                angle = 270;
                break;

            case 4:
                angle = 135;
                break;

            case 5:
                angle = 45;
                break;

            case 6:
                angle = 225;
                break;

            case 7:
                angle = 315;
                break;
        }
        return angle;
    }

    public final short[] getBounds() {
        return computeBounds(m_attrs[6], m_attrs[7],
                m_frame[0], m_attrs[8], m_attrs[9]);
    }

    /**
     * For facings 1, 5 and 7, the box is mirrored about x = 0 by shifting it by the absolute value
     * of left plus right. For example, left -10 and right 4 give a shift of 6, so the box becomes
     * -4 to 10. The result is then moved to world coordinates.
     */
    public final short[] computeBounds(short animId, short seq, short frame, short x, short y) {
        short box[] =
                Engine.m_animations[animId].getFrameBox((byte) 2, seq, frame);
        // mirror the box when facing right
        if ((box[0] != 0 || box[0] != box[2]) &&
                (m_attrs[15] == 1 ||
                        m_attrs[15] == 5 ||
                        m_attrs[15] == 7)) {
            short shift = (short) (box[0] + box[2]);
            if (shift < 0) {
                shift = (short) -shift;
            }
            box[0] += shift;
            box[2] += shift;
        }
        Util.offsetRect(box, x, y);
        return box;
    }

    /**
     * Box type 1 for the current frame, moved to the actor's position. Unlike computeBounds, it is
     * not mirrored.
     */
    public final short[] getWorldBox() {
        short box[] = Engine.m_animations[m_attrs[6]].getFrameBox((byte) 1, m_attrs[7], m_frame[0]);
        Util.offsetRect(box, m_attrs[8], m_attrs[9]);
        return box;
    }

    /**
     * Returns false and copies nothing when dest is null.
     */
    public final boolean fillWorldBox(short dest[]) {
        if (dest == null) {
            return false;
        }
        short box[] =
                getWorldBox();
        System.arraycopy(box, 0, dest, 0, box.length);
        return true;
    }

    /**
     * True only on a frame's first tick, and only when the frame carries extra data.
     */
    public final boolean canAct() {
        boolean hasEvent = Engine.m_animations[m_attrs[6]].hasExtra(m_attrs[7], m_frame[0]);
        return m_frame[1] == 0 && hasEvent;
    }

    /**
     * Each of these getters reads one field of the current frame's metadata from the animation.
     */
    public final int getHitVariant() {
        return Engine.m_animations[m_attrs[6]].getLowNibble(m_attrs[7], m_frame[0]);
    }

    public final int getMissSkip() {
        return Engine.m_animations[m_attrs[6]].getNibble1(m_attrs[7], m_frame[0]);
    }

    public final int getFrameStep() {
        if (m_attrs[6] < 0) {
            return 0;
        }
        return Engine.m_animations[m_attrs[6]].getNibble2(m_attrs[7], m_frame[0]);
    }

    /**
     * Returns -1 except on a frame's first tick with a positive event value, so each event fires
     * once per frame.
     */
    public final byte getFrameEvent() {
        byte event =
                (byte) Engine.m_animations[m_attrs[6]].getHighNibble(m_attrs[7], m_frame[0]);
        return m_frame[1] == 0 && event > 0 ? event : -1;
    }

    public final void applyFrameMove() {
        short step = (short) getFrameStep();
        if (step != 0) {
            moveDistance(m_attrs[15], step);
        }
    }

    /**
     * Moves along the stored knockback angle, which points away from the hit source, by the
     * frame's step.
     */
    public final void applyKnockback() {
        short step = (short) getFrameStep();
        if (step != 0) {
            trySlide(m_knockbackAngle, step);
        }
    }

    /**
     * Stores the angle of the vector from the source point to this actor, in the same convention
     * trySlide uses.
     */
    public final void setKnockbackFrom(int x, int y, boolean flag) {
        int dy = m_attrs[9] - y;
        int dx = m_attrs[8] - x;
        m_knockbackAngle = Util.atan2(dx, -dy);
    }

    /**
     * Tests only the other actor's position point, not its box, against this actor's zone.
     */
    public boolean touches(Actor other) {
        short zone[] = getZoneRect();
        return Util.isInsideRect(other.m_attrs[8], other.m_attrs[9], zone[0],
                zone[1], zone[2], zone[3]);
    }

    /**
     * Each pass rebuilds the body box relative to the position; a zero-size box becomes null, so
     * moveDistance and trySlide ignore this actor. It then takes the height from the frame box and
     * advances, looping past frames whose duration is 0 or less.
     */
    public void updateAnimation() {
        if (m_attrs[6] >= 0) {
            Animation anim = Engine.m_animations[m_attrs[6]];
            if (anim == null) {
                return;
            }
            do {
                if (m_boundBox == null) {
                    m_boundBox = new short[4];
                }
                fillWorldBox(m_boundBox);
                m_boundBox[0] -= m_attrs[8];
                m_boundBox[1] -= m_attrs[9];
                m_boundBox[2] -= m_attrs[8];
                m_boundBox[3] -= m_attrs[9];
                if (m_boundBox[0] == m_boundBox[2] && m_boundBox[1] == m_boundBox[3]) {
                    m_boundBox = null;
                }
                short box[] = getBounds();
                m_height = (short) (box[3] - box[1]);
                advanceFrame();
                if (atEnd()) {
                }
            } while (anim.getDuration(m_attrs[7], m_frame[0]) <= 0);
        }
    }

    /**
     * Subclasses can override these to change the values used by hitByMelee.
     */
    public int getAttack() {
        return m_params[8];
    }

    public int getDefence() {
        return m_params[9];
    }

    /**
     * Angle in degrees from Util.atan2, used by applyKnockback.
     */
    private int m_knockbackAngle;
    /**
     * Scratch position used by moveDistance and stepInDir during one move.
     */
    public short m_moveX;
    public short m_moveY;
    public short m_targetX;
    public short m_targetY;
    public short m_targetDir;
    public byte m_hurtVariant;
    public byte m_deathVariant;
    public short m_animGroup;
    public int m_iconId;
    /**
     * Index of this actor's track in the current trailer; updateTrailer sets it to -1 when the
     * track ends.
     */
    public int m_timeline;
    /**
     * Saved pause point of the interrupted route; -1 in both means none.
     */
    public int m_routeStep;
    public int m_routeSub;
    public int m_waitCount;
    private int m_repeatCount;
    public int m_routeIndex;
    public Actor m_aiTarget;
    public byte m_routeData[][];
    public byte m_extraData[];
    /**
     * True while this actor's route waits, either on m_waitCount or on another actor's completion
     * handler.
     */
    public boolean m_busy;
    /**
     * Actor whose m_busy is cleared when the repeated animation or walk ends.
     */
    private Actor m_waiter;
    public Vector m_queue;
    public boolean m_queued;
    // collision box relative to the position: left, top, right, bottom
    public short m_boundBox[];
    public short m_height;
    public byte m_routes[][];
    public short m_attrs[];
    public short m_partSlots[];
    /**
     * Sequence state: current step, step count, remaining repeats, position in path, path index
     * and animation.
     */
    private short m_seq[];
    private boolean m_idleWhenDone;
    private Actor m_sequenceWaiter;
    /**
     * Game variable slot written with m_linkValue when a linked sequence ends; -1 means none.
     */
    private int m_linkSlot;
    private int m_linkValue;
    private short m_appearDelay;
    private boolean m_ready;
    private short m_tmpBox[];
    /**
     * Shared by every actor, so their contents are valid only within one collision or overlap
     * call.
     */
    public static short m_tmpRectA[] = new short[4];
    public static short m_tmpRectB[] = new short[4];
    public short m_startX;
    public short m_startY;
    public short m_prevMode;
    // ticks inside the current state
    public short m_modeTimer;
    public short m_pauseTimer;
    public short m_cooldown;
    /**
     * Frame index and a second counter, which canAct and getFrameEvent treat as zero on a frame's
     * first tick.
     */
    public short m_frame[];
    public short m_prevFrame[];
    /**
     * Static, so moveDistance keeps its remaining distance in one slot shared by all actors.
     */
    public static short m_remaining;
    public byte m_turnTimer;
    public byte m_stunTimer;
    public Vector m_floatTexts;
    /**
     * Current key in updateTrailer's search, kept between calls so the search usually starts close
     * to the right key.
     */
    public int m_keyframe;
}
