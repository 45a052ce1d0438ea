/*
 * Holds one resident's counters for one date and grades them into levels against a baseline
 * record. Each counter is keyed by a TYPE_ code, which getIndex maps to a slot in the values and
 * denominators arrays; setData writes slots and getData and getDenominator read them. The
 * getSleepQuality, getMotionLevel, getFoodIntake and getOutdoorExercise methods take a target
 * SeniorStatInfo as the baseline and compare this record's counters with it. getTemperatureAlert
 * looks only at this record.
 */
package com.selvezo.ipassport.json;

import java.io.Serializable;

public class SeniorStatInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Grades returned by the level methods. LEVEL_NO_DATA (0) means the counter or its baseline is
     * zero, so no comparison was made.
     */
    public static final int LEVEL_BAD = 3;
    public static final int LEVEL_NORMAL = 2;
    public static final int LEVEL_GOOD = 1;
    public static final int LEVEL_NO_DATA = 0;

    /**
     * Type codes are not consecutive, so getIndex maps each one to an array slot from 0 to 7.
     */
    public static final int TYPE_LEAVE_BED = 100;
    public static final int TYPE_MOTION = 101;
    public static final int TYPE_GATE = 102;
    public static final int TYPE_HEALTH = 103;
    public static final int TYPE_FRIDGE = 104;
    public static final int TYPE_TEMPERATURE = 108;
    public static final int TYPE_ROLL_OVER = 109;
    public static final int TYPE_GATE_NOT_CLOSE = 111;

    public SeniorStatInfo() {}

    public SeniorStatInfo(int id, int seniorId, int date) {
        this.id = id;
        this.seniorId = seniorId;
        this.date = date;
    }

    /**
     * Passes -1 as the duration, so any denominator already stored for this type is kept.
     */
    public void setData(int type, int value) {
        setData(type, value, -1);
    }

    /**
     * Unknown type codes are ignored. A duration is stored only when it is positive, so zero or a
     * negative value leaves the old denominator in place.
     */
    public void setData(int type, int value, int duration) {
        int index = getIndex(type);
        if (index == -1) {
            return;
        }

        // Both arrays grow together and keep the same length, so an index valid in values is also
        // valid in denominators.
        if (index >= values.length) {
            int[] temp = new int[index + 1];
            System.arraycopy(values, 0, temp, 0, values.length);
            values = temp;

            temp = new int[index + 1];
            System.arraycopy(denominators, 0, temp, 0, denominators.length);
            denominators = temp;
        }

        values[index] = value;
        if (duration > 0) {
            denominators[index] = duration;
        }
    }

    public int getData(int type) {
        int index = getIndex(type);
        // Returns 0 for an unknown type or a slot past the end, so a missing counter reads the
        // same as a stored zero.
        return (index == -1 || index >= values.length) ? 0 : values[index];
    }

    public int getDenominator(int type) {
        int index = getIndex(type);
        return (index == -1 || index >= denominators.length) ? 0 : denominators[index];
    }

    public void setId(int id) {this.id = id;}
    public int getId() {return id;}

    public void setSeniorId(int id) {seniorId = id;}
    public int getSeniorId() {return seniorId;}

    public void setDate(int time) {date = time;}
    public int getDate() {return date;}

    public void setLeaveBed(int value) {setData(TYPE_LEAVE_BED, value);}
    public int getLeaveBed() {return getData(TYPE_LEAVE_BED);}

    public void setRollOver(int value) {setData(TYPE_ROLL_OVER, value);}
    public int getRollOver() {return getData(TYPE_ROLL_OVER);}

    public void setMotion(int value) {setData(TYPE_MOTION, value);}
    public int getMotion() {return getData(TYPE_MOTION);}

    public void setGate(int value) {setData(TYPE_GATE, value);}
    public int getGate() {return getData(TYPE_GATE);}

    public void setGateNotClose(int value) {setData(TYPE_GATE_NOT_CLOSE, value);}
    public int getGateNotClose() {return getData(TYPE_GATE_NOT_CLOSE);}

    public void setHealth(int value) {setData(TYPE_HEALTH, value);}
    public int getHealth() {return getData(TYPE_HEALTH);}

    public void setFridge(int value) {setData(TYPE_FRIDGE, value);}
    public int getFridge() {return getData(TYPE_FRIDGE);}

    public void setTemperature(int value) {setData(TYPE_TEMPERATURE, value);}
    public int getTemperature() {return getData(TYPE_TEMPERATURE);}

    /**
     * Each counter is scaled to a percentage of the target's value with integer division, and the
     * larger of the two decides the level. For example, leave-bed 6 against a baseline of 10 gives
     * 60, and roll-over 13 against 10 gives 130, so the maximum is 130 and the result is
     * LEVEL_BAD. A zero baseline skips that counter.
     */
    public int getSleepQuality(SeniorStatInfo target) {
        int level = LEVEL_NO_DATA;
        int value = 0;
        int baseline = target.getLeaveBed();
        if (baseline > 0) {
            value = getLeaveBed() * 100 / baseline;
        }

        int value2 = 0;
        baseline = target.getRollOver();
        if (baseline > 0) {
            value2 = getRollOver() * 100 / baseline;
        }

        value = Math.max(value, value2);

        // A result of 0, from zero counts or zero baselines, stays LEVEL_NO_DATA. Otherwise below
        // 80 is good, above 120 is bad, and 80 to 120 inclusive is normal.
        if (value != 0) {
            if (value < 80) {
                level = LEVEL_GOOD;
            }

            else if (value > 120) {
                level = LEVEL_BAD;
            }

            else {
                level = LEVEL_NORMAL;
            }
        }

        return  level;
    }

    /**
     * Low activity is graded as bad here, unlike sleep where a low value is good. For example,
     * motion 7 against a baseline of 9 gives 700 / 9 = 77, which is LEVEL_BAD. This method never
     * returns LEVEL_GOOD.
     */
    public int getMotionLevel(SeniorStatInfo target) {
        int level = LEVEL_NO_DATA;
        int value = 0;
        int baseline = target.getMotion();
        if (baseline > 0) {
            value = getMotion() * 100 / baseline;
        }

        if (value != 0) {
            if (value < 80) {
                level = LEVEL_BAD;
            }

            else {
                level = LEVEL_NORMAL;
            }
        }

        return  level;
    }

    /**
     * No ratio is computed. A positive count in both this record and the target gives
     * LEVEL_NORMAL, and anything else gives LEVEL_NO_DATA.
     */
    public int getOutdoorExercise(SeniorStatInfo target) {
        int level = LEVEL_NO_DATA;
        int baseline = target.getGateNotClose();
        int value = getGateNotClose();
        if ((baseline > 0) && (value > 0)) {
            return LEVEL_NORMAL;
        }

        return level;
    }

    /**
     * The cut-off is 50 percent. Fridge 4 against a baseline of 10 gives 40, which is LEVEL_BAD,
     * and 5 against 10 gives 50, which is LEVEL_NORMAL.
     */
    public int getFoodIntake(SeniorStatInfo target) {
        int level = LEVEL_NO_DATA;
        int value = 0;
        int baseline = target.getFridge();
        if (baseline > 0) {
            value = getFridge() * 100 / baseline;
        }

        if (value != 0) {
            if (value < 50) {
                level = LEVEL_BAD;
            }

            else {
                level = LEVEL_NORMAL;
            }
        }

        return level;
    }

    /**
     * Takes no baseline: any positive temperature counter is LEVEL_BAD, and zero or below is
     * LEVEL_NO_DATA.
     */
    public int getTemperatureAlert() {
        int level = LEVEL_NO_DATA;
        int value = getTemperature();
        if (value > 0) {
            level = LEVEL_BAD;
        }

        return level;
    }

    private int id;
    private int seniorId;
    private int date;
    /**
     * Indexed by getIndex rather than by type code. The length of 9 already covers slots 0 to 7.
     */
    private int[] values = new int[9];
    private int[] denominators = new int[9];

    /**
     * Returns -1 for any code outside the eight TYPE_ constants, and callers treat -1 as "ignore"
     * or "read 0".
     */
    private int getIndex(int type) {
        int index = -1;
        switch (type) {
            case TYPE_LEAVE_BED: {
                index = 0;
            }
            break;

            case TYPE_MOTION: {
                index = 1;
            }
            break;

            case TYPE_GATE: {
                index = 2;
            }
            break;

            case TYPE_HEALTH: {
                index = 3;
            }
            break;

            case TYPE_FRIDGE: {
                index = 4;
            }
            break;

            case TYPE_TEMPERATURE: {
                index = 5;
            }
            break;

            case TYPE_ROLL_OVER: {
                index = 6;
            }
            break;

            case TYPE_GATE_NOT_CLOSE: {
                index = 7;
            }
            break;
        }

        return index;
    }
}
