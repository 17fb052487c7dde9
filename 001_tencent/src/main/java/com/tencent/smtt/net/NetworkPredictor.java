/*
 * Predicts which suggested URL a user is heading to while typing in an address bar, and picks a
 * network action (prerender, prefetch, preconnect, DNS or none) from a confidence score.
 * onUserInputChange handles each change. The inner AddressBarUserInput first classifies the new
 * text against the previous text. A native engine then scores it against the candidate list, and a
 * suffix-completion check can lift weak scores before the score is mapped through
 * kConfidenceCutoff to an action. The action, state and matched URL persist in the singleton
 * between calls until reset, and onUserOpenUrlFromInputBar reports the opened URL back to the
 * engine and resets. onUserInputChange, onUserOpenUrlFromInputBar and the getters return neutral
 * values or do nothing while sEnabledPredictor is false.
 */
package com.tencent.smtt.net;

import android.util.Log;

import java.util.ArrayList;

public class NetworkPredictor {
    /**
     * Minimum confidence per action, indexed by Action ordinal, so the entry order must match the
     * first four Action constants. onUserInputChange takes the first entry the score reaches, so
     * the values must stay descending.
     */
    private static double[] kConfidenceCutoff = {
            0.6,  // ACTION_PRERENDER
            0.5,  // ACTION_PREFETCH
            0.4,  // ACTION_PRECONNECT
            0.3,  // ACTION_DNS
    };

    private static boolean sEnabledPredictor = false;
    /**
     * Lazily created singleton; volatile so the double-checked test in getInstance sees a fully
     * built instance.
     */
    private static volatile NetworkPredictor sPredictor = null;

    private static String sInstanceLock = "INSTANCE_LOCK";

    private static String sMagicCodeDeleteAllPreidctorRows = "x5://predictor-delete-all-rows";

    /**
     * Ordered from strongest to weakest: the first four ordinals index kConfidenceCutoff, and
     * ACTION_NONE's ordinal bounds the loop that chooses an action.
     */
    public static enum Action {
        ACTION_PRERENDER,
        ACTION_PREFETCH,
        ACTION_PRECONNECT,
        ACTION_DNS,
        ACTION_NONE
    }

    /**
     * WAITTING_INPUT follows a reset or backspace, ALREADY_INPUT a scored keystroke, and
     * ACTION_DONE a prerender choice or a suffix match; STATE_NONE is only returned by getState
     * when disabled.
     */
    public static enum State {
        WAITTING_INPUT,
        ALREADY_INPUT,
        ACTION_DONE,
        STATE_NONE
    }

    public static enum UserInputType {
        ADDRESS_INPUT,
        QUICKLINK_TOUCH,
        RECENT_VISIT
    }

    interface IUserInput {
        public String getUserInput();
        public void setUserInput(String input);
        public UserInputType getUserInputType();
    }

    /**
     * Per-keystroke matching state. It is a non-static inner class because it reads and writes the
     * outer mAction, mState and TAG. The constants are result codes from filterOutInput and
     * urlRematchCheck that onUserInputChange switches on.
     */
    class AddressBarUserInput implements IUserInput {
        static final int INPUT_STRING_IGNORE = 1000;
        static final int INPUT_STRING_NONE = 1001;
        static final int DOMAIN_HEAD_FILTER = 1002;
        static final int BACK_SPACE = 1003;
        static final int REMATCH_URL = 1004;
        static final int ALREADY_MATCHED = 1005;
        static final int INPUT_ADD_TILE_MATCH = 1006;
        static final int NORMAL_FILTER = 1007;
        static final int NOTHING_TO_DO= 1008;

        static final double CONF_BREAKTHROUGH = 2.00;

        /**
         * Last raw input seen; its length is compared with the next input to detect backspace and
         * repeats.
         */
        private String mTextUserInput = "";
        /**
         * Text sent to the native engine; only updated on the NORMAL_FILTER path.
         */
        private String mTextUserInputAfterFilt = "";
        private ArrayList<String> mMatchUrlList = null;
        /**
         * URL chosen on the last scored keystroke, compared again in urlRematchCheck.
         */
        private String mMatchUrl = "";
        /**
         * Index into the candidate list, -1 when unset; it can also be set from outside through
         * setMatchIndex or setPredictorUrl.
         */
        private int mMatchIndex = -1;
        private double mConfidence = 0;

        private UserInputType mInputType = UserInputType.ADDRESS_INPUT;

        public void reset() {
            mTextUserInput = "";
            mTextUserInputAfterFilt = "";
            mMatchUrlList = null;
            mMatchUrl = "";
            mMatchIndex = -1;
            mConfidence = 0;
        }

        @Override
        public String getUserInput() {
            return mTextUserInput;
        }

        @Override
        public void setUserInput(String input) {
            mTextUserInput = input;
        }

        @Override
        public UserInputType getUserInputType() {
            return mInputType;
        }

        public boolean ifDomainHead(String input) {
            boolean bRet = false;

            if (input != null) {
                ArrayList<String> list = sInputHeaderFilterList;
                for (String item : list) {
                    if (item.startsWith(input)) {
                        bRet = true;
                        break;
                    }
                }
            }

            return bRet;
        }

        /**
         * For each suffix in sInputTileFilterList that the input ends with, cuts the input at the
         * first place that suffix text appears, so "abc.cn" becomes "abc.". Later suffixes are
         * tested against the already cut string.
         */
        public String filterUserInputUrlTile(String input) {
            if (input != null) {
                ArrayList<String> list = sInputTileFilterList;

                for (String item : list) {
                    if (input.endsWith(item)) {
                      int endIndex = input.indexOf(item);
                      input = input.substring(0, endIndex);
                    }
                }
            }

            return input;
        }

        public boolean ifInputAddTileMatch(String input, ArrayList<String> list) {
            if ((input == null) || (input.length() <= 0)) {
                return false;
            }

            ArrayList<String> tileList = sInputTileFilterList;

            int iMatchIdx = 0;
            for (String item : list) {
                // Only list indices 0 to 3 are tried.
                if (iMatchIdx > 3) {
                  break;
                }

                for (String tile : tileList) {
                    int iCutPos = 0;
                    String domainCutOfHead = "";
                    String domainCutOfTail = tile.substring(Math.min(iCutPos, tile.length() - 1));

                    // The head is still empty here, so this skips a suffix the input already ends
                    // with plus a dot, such as "qq.com.".
                    if (input.endsWith("." + tile + "." + domainCutOfHead)) {
                        continue;
                    }

                    // Runs for iCutPos 0 up to the suffix length; at full length the tail is
                    // empty, so a fully typed suffix is checked as it stands.
                    while (domainCutOfTail.length() >= 0 && iCutPos <= tile.length()) {
                        if (iCutPos >= tile.length()) {
                          domainCutOfTail = "";
                        } else {
                          domainCutOfTail = tile.substring(iCutPos);
                        }

                        domainCutOfHead = tile.substring(0, iCutPos);
                        iCutPos++;

                        // If the input lacks "." plus this head, longer heads cannot appear
                        // either, so this suffix is abandoned.
                        if (input.indexOf("." + domainCutOfHead) < 0) {
                          break;
                        }

                        if (input.endsWith("." + domainCutOfHead)) {
                            String addTileInput = input + domainCutOfTail;
                            if (item.endsWith(addTileInput)) {
                                mMatchIndex = iMatchIdx;
                                return true; // match
                            } else if (addTileInput.startsWith("www.")) {
                              if (addTileInput.length() > 4) {
                                addTileInput = addTileInput.substring(4);
                                if (item.endsWith(addTileInput)) {
                                }
                              }
                            }
                        }
                    }
                }

                iMatchIdx++;
            }

            return false;
        }

        /**
         * True when the action is prerender and the last matched URL is among the first three
         * candidates; mMatchIndex is then moved to its new position.
         */
        private boolean ifLastMatchUrlStillInListTop3(ArrayList<String> list) {
            boolean bRet = false;

            if (list != null && mAction == Action.ACTION_PRERENDER) {
                for (int i = 0; i < 3; i++) {
                    if (list.size() < i+1) break;
                    if ((mMatchUrl != null) && mMatchUrl.equals(list.get(i))) {
                        mMatchIndex = i;
                        bRet = true;
                        break;
                    }
                }
            }

            return bRet;
        }

        /**
         * Compares the stored match with the candidate at mMatchIndex, or at 0 when the index is
         * out of range, and returns REMATCH_URL when they differ. On the same URL, while the last
         * action was prerender and the state is not WAITTING_INPUT, it returns ALREADY_MATCHED if
         * the new input contains the previous input. The confidence is then held at or above the
         * prerender cutoff. With no stored match it returns NOTHING_TO_DO.
         */
        public int urlRematchCheck(String input, ArrayList<String> list) {
            int iRet = NOTHING_TO_DO;
            if (input != null && list != null) {
                if (mMatchUrl != null && mMatchUrl.length() > 0 && list.size() > 0) {
                    int iPos = 0;
                    if (mMatchIndex <= list.size()-1 && mMatchIndex >= 0) {
                        iPos = mMatchIndex;
                    }
                    if (!mMatchUrl.equals(list.get(iPos))) {
                        iRet = REMATCH_URL;
                        Log.v(TAG, "重新命中,重置 from:"+ mMatchUrl
                                +" to:"+list.get(iPos));
                    } else if (mState != State.WAITTING_INPUT) {
                        if (mAction == Action.ACTION_PRERENDER) {
                            if (input.indexOf(mTextUserInput) >= 0) {
                                Log.v(TAG, "Ignore the 'OnUserInputChange' request [防止重复调用]");
                                mTextUserInput = input;
                                if (mConfidence < kConfidenceCutoff[Action.ACTION_PRERENDER.ordinal()]) {
                                  mConfidence = kConfidenceCutoff[Action.ACTION_PRERENDER.ordinal()];
                                }
                                iRet = ALREADY_MATCHED;
                            }
                        }
                    }
                }
            }

            return iRet;
        }

        /**
         * Classifies the new input against the previous one, in this order. Empty input or list
         * resets and gives INPUT_STRING_NONE. A possible prefix like "www" resets and gives
         * DOMAIN_HEAD_FILTER. Shorter text gives BACK_SPACE and returns the predictor to
         * WAITTING_INPUT without a reset. Equal length with a list no longer than the stored one
         * gives INPUT_STRING_IGNORE. Anything else stores the list and text and gives
         * NORMAL_FILTER. "qq.c" to "qq." is BACK_SPACE, and "qq." to "qq.co" is NORMAL_FILTER.
         */
        public int filterOutInput(String input, ArrayList<String> list) {
            int iRet = INPUT_STRING_NONE;

            if (input != null && list != null
                    && (input.length() > 0) && (list.size() > 0)) {
                if (ifDomainHead(input)) {
                    iRet = DOMAIN_HEAD_FILTER;
                    // reset empties mTextUserInput, so the input is stored afterwards to keep the
                    // next length comparison meaningful.
                    reset();
                    Log.v(TAG, "***输入项被过滤，停止预渲染逻辑判断。InputText: "+ input);
                    mTextUserInput = input;
                } else if (input.length() < mTextUserInput.length()) {
                    mTextUserInput = input;
                    iRet = BACK_SPACE;
                    mState = State.WAITTING_INPUT;
                    Log.v(TAG, "***回删，忽略，不重置***!");
                } else if (input.length() == mTextUserInput.length()
                    && mMatchUrlList != null
                    && list.size() <= mMatchUrlList.size()) {
                    Log.v(TAG, "***输入相同，列表长度不变，无变化忽略***!");
                    // url maybe from no_url to have_url.
                    iRet = INPUT_STRING_IGNORE;
                    mTextUserInput = input;
                } else {
                    iRet = NORMAL_FILTER;
                    mMatchUrlList = list;
                    // mTextUserInput is left unchanged here; onUserInputChange updates it later.
                    mTextUserInputAfterFilt = input;
                }
            } else {
                iRet = INPUT_STRING_NONE;
                reset();
                mTextUserInput = input;
            }

            return iRet;
        }
    }

    public static boolean ifPredictorEnabled() {
        return sEnabledPredictor;
    }

    /**
     * Prefixes that stop prediction while they are still being typed; see ifDomainHead.
     */
    private static ArrayList<String> sInputHeaderFilterList = new ArrayList<String>() {
        {
            add("www.");
            add("3g.");
            add("m.");
            add("http://");
            add("https://");
            add("file://");
            add("ftp://");
        }
    };

    /**
     * Domain suffixes used by filterUserInputUrlTile and ifInputAddTileMatch.
     */
    private static ArrayList<String> sInputTileFilterList= new ArrayList<String>() {
        {
            add("com");
            add("cn");
            add("org");
            add("net");
            add("edu");
            add("gov");
            add("info");
        }
    };

    /****** Native Engine Interface. ******/
    private static native double nativeGetPredictorConfidence(String url, String[] list);

    private static native void nativeUpdatePredictorConfidence(String url);

    private static native void nativeDeleteAllPredictorData();

    private String mUserOpenUrl = "";
    private Action mAction = Action.ACTION_NONE;
    private State mState = State.WAITTING_INPUT;
    private boolean mInitalized = false;
    private String TAG = "Predictor";

    AddressBarUserInput mAddressUserInput =
            NetworkPredictor.this.new AddressBarUserInput();

    private NetworkPredictor() {
    }

    /**
     * Double-checked locking on sInstanceLock; the inner null test stops a second instance when
     * two threads pass the outer test together.
     */
    public static NetworkPredictor getInstance() {
        if (sPredictor == null) {
            synchronized (sInstanceLock) {
                if (sPredictor == null) {
                    sPredictor = new NetworkPredictor();
                }
            }
        }

        return sPredictor;
    }

    /**
     * When enabled, the first call primes the native engine with an empty query, and every call
     * clears prediction state through reset.
     */
    public void lazyInitalize() {
        if (sEnabledPredictor) {
            if (!mInitalized) {
                mInitalized = true;

                // Empty query to initialize the native engine.
                getPredictorConfidence("", null);
            }
            reset();
        }
    }

    /**
     * Lazy initialization also resets the prediction state before the native engine is asked to
     * drop its stored data.
     */
    public void clearAll() {
        lazyInitalize();

        // Delete All Predictor data.
        deleteAllPredictorData();
    }

    /**
     * Returns -1 when disabled or when no keystroke has been scored since the last reset or
     * backspace.
     */
    public double getConfidence() {
        return (sEnabledPredictor && (mState != State.WAITTING_INPUT))
                ? mAddressUserInput.mConfidence : -1;
    }

    public State getState() {
        return !sEnabledPredictor ? State.STATE_NONE : mState;
    }

    public Action getAction() {
        return !sEnabledPredictor ? Action.ACTION_NONE : mAction;
    }

    public void setMatchIndex(int index) {
        mAddressUserInput.mMatchIndex = index;
    }

    public int getMatchIndex() {
        return !sEnabledPredictor ? -1 : mAddressUserInput.mMatchIndex;
    }

    /**
     * Returns the action to take for this change, or ACTION_NONE when nothing new should start. It
     * reads and updates mState, mAction and the matching state, so calls must arrive in typing
     * order.
     */
    public Action onUserInputChange(String input, ArrayList<String> list) {
        if (!sEnabledPredictor || input == null || list == null) {
            return Action.ACTION_NONE;
        }

        if (!mInitalized) {
            lazyInitalize();
        }

        // 1.Filter string.
        int ret = mAddressUserInput.filterOutInput(input, list);
        // Of the codes filterOutInput returns, only NORMAL_FILTER goes on to scoring; the rest end
        // here with ACTION_NONE.
        switch (ret) {
            case AddressBarUserInput.DOMAIN_HEAD_FILTER:
            case AddressBarUserInput.INPUT_STRING_NONE:
            {
                reset();
            }
            return Action.ACTION_NONE;

            case AddressBarUserInput.INPUT_STRING_IGNORE: {
                return Action.ACTION_NONE;
            }
            
            case AddressBarUserInput.BACK_SPACE:
            return Action.ACTION_NONE;

            case AddressBarUserInput.INPUT_ADD_TILE_MATCH: {
                mAddressUserInput.mConfidence = AddressBarUserInput.CONF_BREAKTHROUGH;
            }
            break;

            case AddressBarUserInput.NORMAL_FILTER:
            break;

            default:
                break;
        }

        // 2. Request the Predictor Engine Search and Get Confidence.

        String[] arrayUrlList = list.toArray(new String[list.size()]);
        mAddressUserInput.mConfidence =
                getPredictorConfidence(mAddressUserInput.mTextUserInputAfterFilt,
                        arrayUrlList);

        Log.v(TAG, "Confidence:"
                + Double.toString(mAddressUserInput.mConfidence));

        // 3. Add Tile String match.
        if (mAddressUserInput.mConfidence < kConfidenceCutoff[Action.ACTION_PRERENDER.ordinal()]) {
            // A score below the 0.6 prerender cutoff can still reach prerender when the input plus
            // a completed suffix names one of the first four candidates. The state then becomes
            // ACTION_DONE and the confidence is raised to 0.6.
            boolean addTileMatch = false;
            if (mAddressUserInput.ifInputAddTileMatch(input, list)) {
                addTileMatch = true;
                Log.v(TAG, "Url ++AddTile Match:" +
                list.get(mAddressUserInput.mMatchIndex));
            }

            if (addTileMatch) {
                mState = State.ACTION_DONE;
                mAddressUserInput.mTextUserInput = input;
                if (mAddressUserInput.mConfidence < kConfidenceCutoff[Action.ACTION_PRERENDER
                        .ordinal()]) {
                    mAddressUserInput.mConfidence = kConfidenceCutoff[Action.ACTION_PRERENDER
                            .ordinal()];
                }
            }
        }

        // 4. Url maybe rematch again match AddressBar.
        ret = mAddressUserInput.urlRematchCheck(input, list);
        // ALREADY_MATCHED means an earlier call already chose prerender for this same URL, so
        // ACTION_NONE avoids starting it again; the other codes fall through.
        switch (ret) {
            case AddressBarUserInput.NOTHING_TO_DO:
                break;
            case AddressBarUserInput.ALREADY_MATCHED:
                {
                    mAddressUserInput.mTextUserInput = input;
                    return Action.ACTION_NONE;
                }
            case AddressBarUserInput.REMATCH_URL:
            case AddressBarUserInput.NORMAL_FILTER:
            default:
            break;
        }

        // 5. Set current state.
        mState = State.ALREADY_INPUT;
        mAddressUserInput.mTextUserInput = input;

        // mMatchIndex is -1 after a reset or may come from setMatchIndex; any value outside the
        // list falls back to 0, the first candidate.
        int matchIdx = mAddressUserInput.mMatchIndex;
        if (matchIdx > list.size()-1 || matchIdx < 0) matchIdx = 0;

        mAddressUserInput.mMatchUrl = list.get(matchIdx);

        // 6. Use Confidence set ACTION initial status.
        mAction = Action.ACTION_NONE;
        // Takes the first action whose cutoff the score reaches: 0.45 fails 0.6 and 0.5, passes
        // 0.4, and gives ACTION_PRECONNECT; 0.2 passes none and stays ACTION_NONE.
        for (int i = 0; i < Action.ACTION_NONE.ordinal(); i++) {
            if (mAddressUserInput.mConfidence >= kConfidenceCutoff[i]) {
                mAction = Action.values()[i];
                break;
            }
        }

        // 7. Match Higher priority action
        switch (mAction) {
            case ACTION_PRERENDER:
                // Marking prerender as done lets urlRematchCheck recognise later keystrokes on the
                // same URL.
                mState = State.ACTION_DONE;
                break;

            default:
                break;
        }

        return mAction;
    }

    /**
     * Returns to WAITTING_INPUT with no action and clears the matching state, which sets
     * mMatchIndex back to -1.
     */
    public void reset() {
        mUserOpenUrl = "";
        mAction = Action.ACTION_NONE;
        mState = State.WAITTING_INPUT;
        mAddressUserInput.reset();
    }

    /**
     * True from the keystroke that chose prerender until a reset or backspace puts the state back
     * to WAITTING_INPUT.
     */
    public boolean isPredictorOnRender() {
        return mAction == Action.ACTION_PRERENDER
                && mState != State.WAITTING_INPUT;
    }

    /**
     * If a keystroke was scored since the last reset, the opened URL is reported to the native
     * engine and all prediction state is reset for the next input; otherwise the call is only
     * logged.
     */
    public void onUserOpenUrlFromInputBar(String url) {
        if (!sEnabledPredictor || url == null) {
            return;
        }

        if (!mInitalized) {
            lazyInitalize();
        }

        if (mState == State.WAITTING_INPUT) {
            Log.v(TAG,
                    "Ignore the 'OnUserOpenUrlFromInputBar' request, because [mState == WAITTING_INPUT]");
        } else {
            if (mAction == Action.ACTION_PRERENDER) {
                String maybeURL = mAddressUserInput.mMatchUrl;
                if (!maybeURL.equals(url)) {
                }
            }

            mUserOpenUrl = url;

            // Report the opened url to the predictor engine.
            updatePredictorConfidence(url);

            switch (mAction) {
                default:
                    break;
            }

            reset();
        }

        return;
    }

    /**
     * Thin wrapper over the native engine; lazyInitalize calls it with an empty url and a null
     * list.
     */
    public static double getPredictorConfidence(String url, String[] list) {
        return nativeGetPredictorConfidence(url, list);
    }

    public static void updatePredictorConfidence(String url) {
        nativeUpdatePredictorConfidence(url);
    }

    /**
     * Sets the match index on the singleton without checking sEnabledPredictor; onUserInputChange
     * and urlRematchCheck then read that index.
     */
    public static void setPredictorUrl(int index) {
        NetworkPredictor.getInstance().setMatchIndex(index);
    }

    public static void deleteAllPredictorData() {
        nativeDeleteAllPredictorData();
    }
}
