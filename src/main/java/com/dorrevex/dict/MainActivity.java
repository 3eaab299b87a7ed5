/*
 * Runs a dictionary screen: a search bar with prefix suggestions from a bundled word list, a
 * header showing the word and its pronunciation with a speaker button, and a web view that renders
 * the entry as HTML. A submitted word is normalized and recorded in the State history. It is then
 * looked up in an in-memory map, then in a per-word file under the entries directory, and finally
 * by an asynchronous HTTP fetch whose result is parsed, cached, shown and saved. When an entry
 * lacks US audio and is a plain ASCII word, a second fetch downloads the pronunciation, and saving
 * waits until that finishes. currentEntry marks what is on screen, and the asynchronous paths
 * compare against it so late results do not change the header of another word.
 */
package com.dorrevex.dict;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevex.android.AppContext;
import com.dorrevex.android.AppState;
import com.dorrevex.android.BaseActivity;
import com.dorrevex.android.CloseListener;
import com.dorrevex.android.HttpFetchTask;
import com.dorrevex.android.LoadingOverlay;
import com.dorrevex.android.MarqueeLayout;
import com.dorrevex.android.PageStackView;
import com.dorrevex.android.SearchBar;
import com.dorrevex.android.SettingsScreen;
import com.dorrevex.android.TaskCallback;
import com.dorrevex.android.ViewHelper;
import com.dorrevex.android.adapter.ListItemAdapter;
import com.dorrevex.android.layout.Box;
import com.dorrevex.android.layout.BorderLayout;
import com.dorrevex.android.layout.LinearBox;
import com.dorrevex.android.layout.RootLayout;
import com.dorrevex.android.view.ViewHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements CloseListener so the history and info panels it creates can ask it, through close, to
 * dismiss them.
 */
public class MainActivity extends BaseActivity implements CloseListener
{
    /**
     * Navigation history and current word, cast from the AppState that createContentView receives;
     * every lookup and back or forward step goes through it.
     */
    State state;
    
    /**
     * Root of the on-disk entry cache, laid out by letterDir and entryFile as one subdirectory per
     * first letter holding one file per lowercased word.
     */
    File entriesDir;
    /**
     * Created on the first loadAppState that finds external storage mounted, and kept after that.
     */
    File externalStateFile;
    
    /**
     * Entry on screen, or null while a network lookup is pending or after one failed;
     * onEntryLoaded relies on it still being null from the cache miss in loadWord.
     */
    DictEntry currentEntry;
    DictEntry entryAwaitingAudio;
    /**
     * Memory cache from word to DictEntry; loadCachedEntry stores under the normalized lookup word
     * and onEntryLoaded under the entry's own word, and entries leave it only through
     * deleteCachedEntry.
     */
    HashMap entryCache = new HashMap(320);
    
    /**
     * Builds lookup URLs and parses fetched text into a DictEntry; assigned a DictionaryParser in
     * createContentView.
     */
    DictionaryService entryParser;
    
    /**
     * Passed to the HttpFetchTask that fetches an entry in loadWord.
     */
    AudioDataCallback lookupHandler = new AudioDataCallback(this);
    /**
     * Passed by showEntry to downloadPronunciation for the audio fetch.
     */
    LookupCallback audioCallback = new LookupCallback(this);
    
    PronunciationCallback pronunciationCallback = new PronunciationCallback(this);
    /**
     * One object is the search field's text watcher, the search and item-click listener, the click
     * listener of every button and the player's completion listener.
     */
    SearchListener eventListener = new SearchListener(this);
    
    AudioManager audioManager;
    MediaPlayer mediaPlayer;
    /**
     * Path last prepared in mediaPlayer; playAudio skips reset and prepare when the requested file
     * matches it, and clears it whenever the file is rewritten or preparation starts.
     */
    String audioPath;
    
    /**
     * Maps English part-of-speech abbreviations found in definitions to Chinese labels, used by
     * buildEntryHtml only when the locale is PRC; the ':' key maps to an empty label.
     */
    static final HashMap posLabels = new HashMap();
    
    /**
     * Part-of-speech labels end in a full-width colon, while the abbreviation and affix markers
     * are wrapped in full-width parentheses, which is why buildEntryHtml adds no space after a
     * translated label.
     */
    static
    {
        posLabels.put(":", "");
        posLabels.put("abbr.", "（缩写）");
        posLabels.put("adj.", "形容词：");
        posLabels.put("adv.", "副词：");
        posLabels.put("(adv)", "副词：");
        posLabels.put("art.", "冠词：");
        posLabels.put("aux.", "助动词：");
        posLabels.put("conj.", "连词：");
        posLabels.put("int.", "感叹词：");
        posLabels.put("pron.", "代词：");
        posLabels.put("n.", "名词：");
        posLabels.put("num.", "数词：");
        posLabels.put("pref.", "（前缀）");
        posLabels.put("prep.", "介词：");
        posLabels.put("suf.", "（后缀）");
        posLabels.put("v.", "动词：");
        posLabels.put("vi.", "不及物动词：");
        posLabels.put("vt.", "及物动词：");
    }
    
    TextView historyButton;
    TextView forwardButton;
    TextView backButton;
    TextView lookUpButton;
    
    SearchBar searchView;
    /**
     * Created lazily by showHistoryPanel and added to rootBox on first use; null until then.
     */
    HistoryListView historyPanel;
    Box rootBox;
    PageStackView mainPanel;
    /**
     * Created lazily by showInfoPanel on first use; null until then.
     */
    SettingsScreen infoPanel;
    /**
     * Overlay shown by loadWord while an entry is fetched and hidden at the start of
     * onEntryLoaded.
     */
    LoadingOverlay lookupStatus;
    ListView suggestionList;
    ListItemAdapter suggestionAdapter;
    
    TextView infoButton;
    
    TextView wordView;
    TextView pronunciationView;
    
    ImageView speakerButton;
    
    DictWebView webView;
    
    /**
     * Normal image of speakerButton; its intrinsic size fixes the button size in createHeaderBar.
     */
    Drawable speakerIcon;
    
    /**
     * Animated spinner swapped onto speakerButton while the current entry's audio downloads;
     * finishAudioDownload stops it.
     */
    AnimationDrawable spinnerDrawable;
    
    /**
     * Contents of the template.html asset; every page is produced by replacing its first
     * '<body></body>' with generated markup, and it stays null if the asset cannot be read.
     */
    String templateHtml;
    
    /**
     * Runs after the history panel's closing animation in close.
     */
    final LookUpAnimationListener closeListener = new LookUpAnimationListener(this);
    
    /**
     * Runs of four or more ASCII letters or apostrophes; highlightWord treats only these as words,
     * so shorter words are never bolded or linked.
     */
    static final Pattern wordPattern = Pattern.compile("[a-zA-Z']{4,}", Pattern.COMMENTS | Pattern.DOTALL);

    /**
     * Sorted words from the 'words' asset, shared by all instances and loaded once by PreloadTask
     * while still null.
     */
    static ArrayList wordList;
    /**
     * letterIndex[p] is the first position in wordList of the words whose lowercased leading pair
     * gives index p, or -1 if there are none; filled by loadWordList.
     */
    static int[] letterIndex;
    
    /**
     * Starting size of the HTML builder; buildEntryHtml logs when a page grows past it.
     */
    private static final int INITIAL_HTML_CAPACITY = 8 * 1024;
    
    /**
     * Base URL for loaded pages, so relative references in the template resolve against the app's
     * assets.
     */
    static final String ASSET_URI = "file:///android_asset/";
    /**
     * Scheme prefix of the in-page word links that makeLink builds.
     */
    private static final String LINK_URI = "dictionary://";

    /**
     * Sets up audio, the parser and the cache directory, starts loading the word list on first
     * use, reads the template, builds the views and shows the saved current word. The template
     * must be read and the layout built before showCurrentWord, because it needs both webView and
     * templateHtml.
     */
    @Override
    protected View createContentView(final Context context, final AppState state)
    {
        this.state = (State)state;
        
        this.entriesDir = new File(AppContext.filesDirectory, "entries");
        
        this.audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        // Routes the hardware volume keys to the music stream that playAudio uses.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setOnCompletionListener(this.eventListener);
        
        this.entryParser = new DictionaryParser();
        
        // The list is static, so later instances reuse it; it runs on the thread pool rather than
        // on the default serial executor that plain execute calls use.
        if (wordList == null)
            (new PreloadTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        
        try
        {
            this.templateHtml = AppContext.readStream(AppContext.assets.open("template.html"));
        }
        catch (IOException e)
        {
            AppContext.logError(e);
        }

        final ViewGroup rootView = this.buildLayout(context);

        this.showCurrentWord();
        
        return rootView;
    }
    
    /**
     * Assembles the main page: web view and header first, then the suggestion list and search bar,
     * so the later children are drawn above the earlier ones in the RelativeLayout. The page is
     * pushed onto a PageStackView with the navigation buttons in its bar. It is then wrapped
     * together with the loading overlay in rootBox, which later also hosts the history and info
     * panels.
     */
    ViewGroup buildLayout(final Context context)
    {
        final RelativeLayout mainView = new RelativeLayout(context);
        
        final RelativeLayout.LayoutParams layoutParams;
        
        this.createTopButtons(context);
        
        mainView.addView(this.createWebView());
        mainView.addView(this.createHeaderBar());
        
        this.searchView = new SearchBar(context);
        this.searchView.searchField.setHint(R.string.search_hint);
        this.searchView.searchField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        this.searchView.searchField.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        this.searchView.searchField.addTextWatcher(this.eventListener);
        this.searchView.setSearchListener(this.eventListener);
        this.searchView.setCancelButtonClearsText(true);
        // Id 1 anchors the header and the suggestion list, both placed BELOW it.
        this.searchView.setId(1);
        this.searchView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        this.suggestionAdapter = new ListItemAdapter();
        this.suggestionList = ViewHelper.createListView(context);
        this.suggestionList.setAdapter(this.suggestionAdapter);
        this.suggestionList.setOnItemClickListener(this.eventListener);

        // Hidden at start; onBackPressed hides it again before any other back handling.
        this.suggestionList.setVisibility(View.GONE);
        
        this.suggestionList.setLayoutParams(layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        
        // Fills everything below the search bar and, being added after the header and web view,
        // covers them while visible.
        layoutParams.addRule(RelativeLayout.BELOW, 1);
        
        mainView.addView(this.suggestionList);
        // Added last so the search bar is drawn above everything else.
        mainView.addView(this.searchView);
        
        this.lookupStatus = new LoadingOverlay(context);

        final LinearBox buttonGroup;
        
        (buttonGroup = LinearBox.create()).gravity = 15;
        buttonGroup.vertical = true;
        
        buttonGroup.add(this.backButton);
        buttonGroup.add(this.forwardButton);
        buttonGroup.add(this.historyButton);
        
        final ViewHolder mainViewHolder = new ViewHolder(mainView);
        
        mainViewHolder.title = AppContext.localize("Look Up");
        
        // lookUpButton is created hidden in createTopButtons.
        mainViewHolder.backView = this.lookUpButton;
        
        mainViewHolder.centerView = buttonGroup;
        mainViewHolder.leftView = this.infoButton;
        
        mainPanel = new PageStackView(context);
        mainPanel.push(mainViewHolder, false);
        mainPanel.requestFocus();
        
        this.rootBox = new Box();
        this.rootBox.addOverlay(mainPanel);
        // The loading overlay is added after the page so it covers it.
        this.rootBox.addOverlay(this.lookupStatus);
        
        final ClipboardIntentHandler rootLayout = new ClipboardIntentHandler(this, context);
        rootLayout.setRootBox(this.rootBox);
        
        return rootLayout;
    }
    
    /**
     * Creates the entry view with DictWebViewClient handling its page events and lays it out below
     * the header, which has id 2.
     */
    private View createWebView()
    {
        this.webView = new DictWebView(this, this);
        
        this.webView.setWebViewClient(new DictWebViewClient(this));
        
        final RelativeLayout.LayoutParams layoutParams;
        (layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)).addRule(RelativeLayout.BELOW, 2);
        layoutParams.addRule(RelativeLayout.ABOVE, 3);
        this.webView.setLayoutParams(layoutParams);
        return this.webView;
    }
    
    /**
     * Builds the header: the word in a marquee that fills the centre, with the pronunciation and
     * the speaker button stacked at the east edge. It gets id 2 and sits below the search bar, and
     * the web view is placed below it.
     */
    private ViewGroup createHeaderBar()
    {
        final RootLayout header = new RootLayout(this);
       
        header.setBackgroundResource(R.drawable.section_header);
        
        this.wordView = new TextView(this);
        this.wordView.setSingleLine();
        this.wordView.setTextSize(22.0F);
        this.wordView.setTypeface(null, Typeface.BOLD);
        this.wordView.setTextColor(Color.WHITE);
        ViewHelper.setBlackShadow(this.wordView);
        ViewHelper.setScaledPadding(this.wordView, 0, 0, 0, -5);
        
        final MarqueeLayout marquee = new MarqueeLayout(this);
        marquee.setContentView(this.wordView);
        
        this.pronunciationView = new TextView(this);
        this.pronunciationView.setTextSize(21.0F);
        this.pronunciationView.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/FreeSans.ttf"));
        ViewHelper.setScaledPadding(this.pronunciationView, 0, 0, 0, -5);
        this.pronunciationView.setTextColor(Color.WHITE);
        ViewHelper.setBlackShadow(this.pronunciationView);
        
        this.speakerButton = new ImageView(this);
        this.speakerButton.setBackgroundResource(R.drawable.bar_button);
        this.speakerButton.setOnClickListener(this.eventListener);
        // Disabled until showEntry finds audio or starts fetching it for an entry.
        ViewHelper.setEnabledState(this.speakerButton, false);
        this.speakerButton.setSoundEffectsEnabled(false);
        
        this.speakerIcon = AppContext.resources.getDrawable(R.drawable.speaker);
        this.spinnerDrawable = (AnimationDrawable)AppContext.resources.getDrawable(R.drawable.spinner_white);
        
        // The size comes from the speaker icon plus padding and is fixed, so swapping in the
        // spinner drawable never changes the layout; e.g. a 32-pixel icon with 6 pixels of padding
        // on each side gives a width of 44.
        final int button_width = this.speakerButton.getPaddingLeft() + speakerIcon.getIntrinsicWidth() + this.speakerButton.getPaddingRight();
        final int button_height = this.speakerButton.getPaddingTop() + this.speakerIcon.getIntrinsicHeight() + this.speakerButton.getPaddingBottom();
        
        AppContext.log("button_width: ", button_width, ", button_height: ", button_height);
        
        this.speakerButton.setLayoutParams(new LinearLayout.LayoutParams(button_width, button_height));
        this.speakerButton.setImageDrawable(this.speakerIcon);

        final LinearBox rightPanel;
        
        (rightPanel = new LinearBox()).vertical = true;
        rightPanel.gravity = Gravity.LEFT;
        rightPanel.add(this.pronunciationView);
        rightPanel.add(this.speakerButton);

        final BorderLayout layout;
        
        (layout = new BorderLayout(3, 0)).setMargins(5, 1, 5, 1);
        // The centre takes whatever width the east panel leaves.
        layout.centerFill = true;
        layout.addCenter(marquee);
        layout.addEast(rightPanel);
        
        header.setRootBox(layout);
        
        // Id 2 is what the web view's BELOW rule refers to.
        header.setId(2);

        final RelativeLayout.LayoutParams layoutParams;
        
        header.setLayoutParams(layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        layoutParams.addRule(RelativeLayout.BELOW, 1);
        
        return header;
    }

    /**
     * The look-up button has no icon (resource 0) and starts hidden; in this class it serves only
     * as the page's back view.
     */
    private void createTopButtons(final Context context)
    {
        this.backButton = this.createIconButton(context, R.drawable.arrow_left, "Back");
        this.forwardButton = this.createIconButton(context, R.drawable.arrow_right, "Forward");
        this.historyButton = this.createIconButton(context, R.drawable.history, "History");
        this.lookUpButton = this.createIconButton(context, 0, "Look Up");
        this.lookUpButton.setVisibility(View.GONE);
        this.infoButton = this.createIconButton(context, R.drawable.info_light, "Info");
    }
    
    private TextView createIconButton(final Context context, final int iconResId, final String label)
    {
        final TextView button = ViewHelper.createIconText(this, iconResId, label);
        button.setOnClickListener(this.eventListener);
        return button;
    }

    @Override
    protected String getTrackingName()
    {
        return "Dict";
    }
    
    @Override
    protected String getAdUnitId()
    {
        return "ca-app-pub-0000000000000000/0000000000";
    }
    
    @Override
    protected AppState createDefaultState()
    {
        return new State();
    }
    
    // uses the external copy of the state when it is at least as new as the given file
    @Override
    protected void loadAppState(final File file)
    {
        long externalStateTime = 0;
        String storageState = Environment.getExternalStorageState();
        
        if (Environment.MEDIA_MOUNTED.equals(storageState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState))
        {
            if (this.externalStateFile == null)
                this.externalStateFile = new File(Environment.getExternalStorageDirectory(), "quictionary-app-state");
            externalStateTime = this.externalStateFile.lastModified();
        }
            
        super.loadAppState(this.externalStateFile != null && externalStateTime >= file.lastModified() ? this.externalStateFile : file);
    }
    
    /**
     * Reloads the saved current word, or shows the empty template when there is none.
     */
    void showCurrentWord()
    {
        final String word = normalizeWord(this.state.getCurrentWord());
        
        if (word != null && word.length() != 0)
            this.loadWord(word);
        
        else
            this.webView.loadDataWithBaseURL(ASSET_URI, this.templateHtml, "text/html", "UTF-8", null);
    }
    
    /**
     * Null stays null; otherwise the ends are trimmed to letters and inner runs of two or more
     * whitespace characters become one space, e.g. '  big   apple!' becomes 'big apple'. A string
     * with no letters becomes empty.
     */
    static String normalizeWord(final String word)
    {
        String normalized;
        
        if (word == null)
            normalized = null;
        
        else
        {
            normalized = trimToLetters(word);
            
            if (normalized != null && normalized.length() != 0)
                normalized = normalized.replaceAll("\\s{2,}", " ");
        }
        
        return normalized;
    }
    
    // strips leading and trailing characters that are neither ASCII letters nor CJK ideographs
    static String trimToLetters(String text)
    {
        if (text != null && text.length() != 0)
        {
            final char[] chars = text.toCharArray();
            
            int start;
            
            for (start = 0; start < chars.length && !isAsciiLetter(chars[start]) && !isChineseChar(chars[start]); start++)
                ;
            
            // With no letter at all, start reaches the end and the result is empty; otherwise the
            // backward scan is sure to stop at or after start, so end >= start.
            if (start == chars.length)
                text = "";
            
            else
            {
                int end;
                
                for (end = chars.length - 1; end >= 0 && !isAsciiLetter(chars[end]) && !isChineseChar(chars[end]); end--)
                    ;
                
                // The original string is returned when nothing was trimmed; e.g. '(cat)' gives
                // start 1 and end 3, and the result is 'cat'.
                if (start != 0 || end != chars.length - 1)
                    text = new String(chars, start, end - start + 1);
            }
        }
        
        return text;
    }
    
    /**
     * True only if every character passes isChineseChar; an empty sequence counts as true and null
     * as false.
     */
    static boolean isChineseText(final CharSequence text)
    {
        boolean result = false;
        
        if (text != null)
        {
            for (int i = text.length() - 1; i >= 0; i--)
                if (!isChineseChar(text.charAt(i)))
                    return result;
            
            result = true;
        }
        
        return result;
    }
    
    /**
     * Three char ranges of CJK ideographs: Extension A, the main unified block up to U+9FA5, and
     * part of the compatibility block. Ideographs outside the Basic Multilingual Plane, which need
     * surrogate pairs, never match.
     */
    static boolean isChineseChar(final char ch)
    {
        return ch >= '\u3400' && ch <= '\u4db5' || ch >= '\u4e00' && ch <= '\u9fa5' || ch >= '\uf900' && ch <= '\ufa2d';
    }
    
    /**
     * Accepts only ASCII letters, spaces and apostrophes; null and empty both give true.
     */
    static boolean isAsciiPhrase(final CharSequence text)
    {
        if (text != null)
        {
            for (int i = text.length() - 1; i >= 0; i--)
            {
                final char ch = text.charAt(i);
                
                if ((ch < 'A' || ch > 'Z') && (ch < 'a' || ch > 'z') && ch != ' ' && ch != '\'')
                    return false;
            }
        }
        
        return true;
    }
    
    /**
     * Letters only, so a phrase with a space or apostrophe fails; null and empty give true.
     * showEntry uses it to decide whether to fetch audio.
     */
    static boolean isAsciiWordText(final CharSequence text)
    {
        if (text != null)
        {
            for (int i = text.length() - 1; i >= 0; i--)
                if (!isAsciiLetter(text.charAt(i)))
                    return false;
        }
        
        return true;
    }
    
    static boolean isAsciiLetter(final char ch)
    {
        return ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z';
    }

    /**
     * A visible suggestion list is closed first, so back only leaves the page when no suggestions
     * are shown.
     */
    @Override
    public void onBackPressed()
    {
        if (this.suggestionList != null && this.suggestionList.getVisibility() == View.VISIBLE)
            this.suggestionList.setVisibility(View.GONE);
        
        else
            super.onBackPressed();
    }
    
    /**
     * goBack returns false at the start of the history, and then nothing is reloaded; loadWord is
     * called rather than submitWord so no new lookup is added.
     */
    void reloadPreviousWord()
    {
        if (this.state.goBack())
            this.loadWord(this.state.getCurrentWord());
    }
    
    /**
     * Mirror of reloadPreviousWord for the forward direction.
     */
    void reloadNextWord()
    {
        if (this.state.goForward())
            this.loadWord(this.state.getCurrentWord());
    }
    
    /**
     * Called by a panel asking to be dismissed: the history panel animates back toward
     * historyButton and closeListener then runs, while the info panel flips back to the main page.
     * Other views are ignored.
     */
    @Override
    public void close(final View view)
    {
        if (view == this.historyPanel)
            ViewHelper.animateSwap(this.historyPanel, this.historyButton, this.closeListener, false);
        
        else if (view == this.infoPanel)
            ViewHelper.flipIn(this.infoPanel, this.mainPanel);
    }

    /**
     * Ends any active text-selection action mode in the web view before the panel covers it. The
     * panel is built once, then marked stale and reloaded on every opening so it includes lookups
     * made since the last one.
     */
    void showHistoryPanel()
    {
        if (this.webView.activeActionMode != null)
            this.webView.activeActionMode.finish();
        
        if (this.historyPanel == null)
        {
            this.historyPanel = new HistoryListView(this, this);
            this.rootBox.addOverlay(this.historyPanel);
        }
        
        this.historyPanel.markAllStale();
        this.historyPanel.loadTableData();
        ViewHelper.animateSwap(this.historyPanel, this.historyButton, null, true);
    }
    
    /**
     * Ends any text-selection action mode as showHistoryPanel does, builds the settings screen
     * once, and flips the main page out to it.
     */
    void showInfoPanel()
    {
        if (this.webView.activeActionMode != null)
            this.webView.activeActionMode.finish();
        
        if (this.infoPanel == null)
        {
            this.infoPanel = new SettingsScreen(this, null, this);
            this.rootBox.addOverlay(this.infoPanel);
        }
        
        ViewHelper.flipOut(this.mainPanel, this.infoPanel);
    }
    
    /**
     * Enables back and forward from the State's position in the word history; the log lines show
     * the index and size those flags come from.
     */
    void updateNavButtons()
    {
        AppContext.log("wordIndex = ", this.state.wordIndex);
        AppContext.log("wordHistory.size() = ", this.state.wordHistory.size());
        AppContext.log("canGoBack() = ", this.state.canGoBack());
        AppContext.log("canGoForward() = ", this.state.canGoForward());
        
        ViewHelper.setEnabledState(this.backButton, this.state.canGoBack());
        ViewHelper.setEnabledState(this.forwardButton, this.state.canGoForward());
    }
 
    /**
     * Entry point for a typed or chosen word. It returns true for any word that is non-empty after
     * normalizing, even when that word is already shown. Only a new word, or any word while no
     * entry is on screen, is added to history and loaded.
     */
    boolean submitWord(final String p_word)
    {
        AppContext.log("p_word: ", p_word);
        
        String word = normalizeWord(p_word);
        
        if (word.length() != 0)
        {
            // Lowercases only when AppContext.lowerCase changes the text, e.g. 'Apple' becomes
            // 'apple'.
            if (!AppContext.lowerCase(word).equals(word))
                word = word.toLowerCase();
            
            // The case-insensitive check skips reloading the word already displayed; a null
            // currentEntry, as after a failed lookup, forces a retry.
            if (this.currentEntry == null || !word.equalsIgnoreCase(this.state.getCurrentWord()))
            {
                this.state.addLookUp(word);
                
                this.loadWord(word);
                
                if (this.historyPanel != null)
                    this.historyPanel.refresh();
            }
            
            return true;
        }

        return false;
    }

    /**
     * Shows a word from the memory or disk cache at once. Otherwise it shows the loading overlay
     * and starts an asynchronous fetch handled through lookupHandler. On a miss currentEntry
     * becomes null.
     */
    void loadWord(String p_word)
    {
        AppContext.log("p_word: ", p_word);
        
        final String word = normalizeWord(p_word);
        
        AppContext.log("p_word: ", word);

        // Updated before the lookup, so the breadcrumbs follow navigation even when the fetch
        // later fails.
        this.state.updateBreadcrumbHistory(word);

        this.currentEntry = this.loadCachedEntry(word);
        
        AppContext.log("dictEntry: ", this.currentEntry);
        
        if (this.currentEntry != null)
            this.showEntry();
        
        else
        {
            this.lookupStatus.show(AppContext.localize("Looking up"), word);
            (new HttpFetchTask(this.lookupHandler)).execute(this.entryParser.getUrl(word));
        }
    }

    /**
     * Looks in entryCache, then in the entry file. A file that fails to deserialize is logged and
     * treated as a miss. Only a loaded entry is put in the map, so a miss is looked up on disk
     * again next time.
     */
    DictEntry loadCachedEntry(final String word)
    {
        DictEntry entry;
        
        if ((entry = (DictEntry)this.entryCache.get(word)) == null)
        {
            final File entryFile = this.entryFile(word);
            
            if (entryFile.isFile())
            {
                AppContext.log("Loading ", entryFile);

                try
                {
                    entry = (DictEntry)AppContext.loadObject(entryFile);
                }
                
                catch (Exception e)
                {
                    AppContext.logError(e);
                }
                
                AppContext.log("entry: ", entry);
                
                if (entry != null)
                    this.entryCache.put(word, entry);
            }
        }
        
        return entry;
    }
    
    /**
     * The lowercased first character names the subdirectory, e.g. 'Apple' maps to entries/a; an
     * empty word throws from substring, so callers must pass non-empty words.
     */
    File letterDir(final String word)
    {
        return new File(this.entriesDir, word.toLowerCase().substring(0, 1));
    }
    
    /**
     * The file name is the whole lowercased word, e.g. entries/a/apple, so words that differ only
     * in case share a file.
     */
    File entryFile(final String word)
    {
        return new File(this.letterDir(word), word.toLowerCase());
    }
    
    /**
     * Fills the header and renders the page from currentEntry, which must be non-null. For a
     * single ASCII word without US audio it starts the audio download and enables the speaker,
     * showing the spinner only when the entry has no audio of any kind yet. Otherwise the button
     * follows hasAudio.
     */
    private void showEntry()
    {
        this.wordView.setText(this.currentEntry.word);
        this.pronunciationView.setText(this.currentEntry.pronunciation);
        
        // Clears any spinner left from the previous entry.
        this.speakerButton.setImageDrawable(this.speakerIcon);
        
        this.webView.loadDataWithBaseURL(ASSET_URI, this.buildEntryHtml(this.currentEntry), "text/html", "UTF-8", null);
        
        if (this.currentEntry.voiceUSData == null && this.isAsciiWordText(this.currentEntry.word))
        {
            this.downloadPronunciation(this.buildPronunciationUrl(this.currentEntry), this.currentEntry, this.audioCallback);
            
            if (!this.currentEntry.hasAudio())
            {
                this.speakerButton.setImageDrawable(this.spinnerDrawable);
                this.spinnerDrawable.start();
            }
            
            ViewHelper.setEnabledState(this.speakerButton, true);
        }
        
        else
            this.refreshSpeakerButton(this.currentEntry);
    }
    
    /**
     * The entry rides along as the task's callback parameter, so the result can be matched to its
     * entry even after the screen has moved on. audioDownloading tells onEntryLoaded to leave
     * saving to finishAudioDownload.
     */
    void downloadPronunciation(final String pronUrl, final DictEntry entry, final TaskCallback callback)
    {
        final HttpFetchTask task = new HttpFetchTask(callback);
        task.setCallbackParam(entry);
        task.execute(pronUrl);
        entry.audioDownloading = true;
    }
    
    /**
     * Download results can arrive after another word is shown, so the button changes only when
     * entry is still the current one.
     */
    void refreshSpeakerButton(final DictEntry entry)
    {
        if (entry == this.currentEntry)
            ViewHelper.setEnabledState(this.speakerButton, entry.hasAudio());
    }
    
    /**
     * Removes the word from memory under the given spelling and deletes its file under the
     * lowercased name; a missing file is ignored.
     */
    public void deleteCachedEntry(final String word)
    {
        this.entryCache.remove(word);
        
        final File file = this.entryFile(word);
        
        AppContext.log("Deleting ", file);
        
        if (file.isFile())
            file.delete();
    }
    
    /**
     * Null data means the fetch failed and gives a connection hint; data that parses to null gives
     * a spelling hint, and both failure pages offer a Try Again link to the current word. A parsed
     * entry replaces the current history word with its own spelling, is cached and shown. It is
     * saved now unless showEntry has just started an audio download, in which case
     * finishAudioDownload saves it once the audio is in.
     */
    void onEntryLoaded(final byte[] data)
    {
        this.lookupStatus.hide();
        
        AppContext.log("data: ", data);
        
        if (data != null)
        {
            try
            {
                // Every Java platform supports UTF-8, so the empty catch below is not reached.
                this.currentEntry = this.entryParser.lookUp(new String(data, "UTF-8"));
            }
            
            catch (UnsupportedEncodingException e)
            {
                ;
            }
        }
        
        // With null data, currentEntry is still the null set by loadWord's cache miss, so this
        // branch runs.
        if (this.currentEntry == null)
        {
            final String word = this.state.getCurrentWord();
            
            this.wordView.setText(word);
            this.pronunciationView.setText(null);
            
            ViewHelper.setEnabledState(this.speakerButton, false);
            
            final String body = String.format("<body>\n<h1>%s</h1>\n<h2>%s</h2><h1>%s</h1></body>\n",
                        this.getString(R.string.lookup_failed),
                        this.getString(data == null ? 
                                R.string.check_your_connection 
                            :  R.string.check_your_spelling),
                        this.makeLink(word, AppContext.localize("Try Again")));
            
            this.webView.loadDataWithBaseURL(ASSET_URI, AppContext.replaceOnce(this.templateHtml, "<body></body>", body), "text/html", "UTF-8", null);
        }
        
        else
        {
            // The entry's spelling can differ from what was typed, so history keeps the form the
            // parser returned.
            this.state.replaceCurrentWord(this.currentEntry.word);
            this.entryCache.put(this.currentEntry.word, this.currentEntry);
            this.showEntry();
            
            // showEntry ran just before and set audioDownloading if it began a download.
            if (!this.currentEntry.audioDownloading)
                (new SaveEntryTask(this)).execute(this.currentEntry);
        }
    }
    
    /**
     * Builds the US pronunciation MP3 address from path segments of the word's first letter, first
     * three letters and first five letters. Shorter words fill the missing segments with the whole
     * word plus underscores. All four arguments are the same word, and a precision such as '%1.1s'
     * keeps only its first characters; e.g. 'apple' gives a/app/apple/apple__us_1.mp3 and 'cat'
     * gives c/cat/cat__/cat__us_1.mp3. An empty word gives null.
     */
    String buildPronunciationUrl(final DictEntry entry)
    {
        final int wordLen;
        
        return (wordLen = entry.word.length()) == 0 ?
            null
          : String.format(wordLen == 1 
              ? "https://www.oxfordlearnersdictionaries.com/media/english/us_pron/%1.1s/%s__/%s__us/%s__us_1.mp3" 
              : (wordLen == 2 
                  ? "https://www.oxfordlearnersdictionaries.com/media/english/us_pron/%1.1s/%s_/%s__u/%s__us_1.mp3"
                  : (wordLen == 3
                      ? "https://www.oxfordlearnersdictionaries.com/media/english/us_pron/%1.1s/%s/%s__/%s__us_1.mp3"
                      : (wordLen == 4
                          ? "https://www.oxfordlearnersdictionaries.com/media/english/us_pron/%1.1s/%3.3s/%s_/%s__us_1.mp3"
                          : "https://www.oxfordlearnersdictionaries.com/media/english/us_pron/%1.1s/%3.3s/%5.5s/%s__us_1.mp3"))),
                entry.word, entry.word, entry.word, entry.word); 
    }
    
    /**
     * Always clears the flag and saves the entry, now with its audio; the spinner is stopped only
     * if the entry is still on screen.
     */
    void finishAudioDownload(final DictEntry entry)
    {
        if (entry == this.currentEntry)
        {
            this.spinnerDrawable.stop();
            this.speakerButton.setImageDrawable(this.speakerIcon);
        }
        
        entry.audioDownloading = false;
        (new SaveEntryTask(this)).execute(entry);
    }

    /**
     * Writes the entry's audio bytes to a cache file named after the word and plays that path with
     * mediaPlayer. Playback starts only when transient audio focus with ducking is granted. Any
     * write or player error is logged and nothing plays.
     */
    public void playAudio(final DictEntry entry)
    {
        final byte[] audioBytes = entry.getAudio();
        
        final File audioFile = new File(AppContext.cacheDirectory, entry.word);
        
        AppContext.log("audioFile = ", audioFile);
        
        final String path = audioFile.getPath();
        
        // Only existence and length are compared, e.g. a 12000-byte clip reuses a 12000-byte file,
        // while any other size rewrites it.
        if (!audioFile.isFile() || audioFile.length() != audioBytes.length)
        {
            if (audioFile.exists())
                audioFile.delete();
            // A rewritten file is prepared again, so the player does not keep its earlier audio.
            this.audioPath = null;

            try
            {
                AppContext.writeBytes(path, audioBytes);
            }
            
            catch (Exception e)
            {
                AppContext.logError(e);
            }
        }
        
        if (audioFile.isFile())
        {
            if (this.audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) 
                    == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            {
                try
                {
                    if (!path.equals(this.audioPath))
                    {
                        // Remembered only once prepared, so a failed file is prepared again.
                        this.audioPath = null;

                        this.mediaPlayer.reset();
                        this.mediaPlayer.setDataSource(path);
                        this.mediaPlayer.prepare();
                        this.audioPath = path;
                    }

                    this.mediaPlayer.start();
                }

                catch (Exception e)
                {
                    AppContext.logError(e);
                }
            }
        }
    }
    
    /**
     * Generates the body for an entry and splices it into the template. A not-found entry lists up
     * to eight suggestions as links, or a spelling hint when there are none. A found entry gets
     * sections for definitions, examples, related forms, synonyms and antonyms, each only when its
     * list is non-null.
     */
    private String buildEntryHtml(final DictEntry entry)
    {
        final StringBuilder html = new StringBuilder(INITIAL_HTML_CAPACITY);
        
        html.append("<body>\n\n");
        
        if (!entry.found)
        {
            html.append("<p align=center>" + this.getString(R.string.word_not_found) + "</p>\n")
                .append("<p align=center><span class=word>").append(escapeHtml(entry.word)).append("</span></p>\n");
            
            if (entry.suggestions != null)
            {
                html.append("<div class=heading>" + this.getString(R.string.you_might_be_looking_for) + "</div>\n");

                int i = 0;
                
                for (Object suggestion : entry.suggestions)
                {
                    html.append("<p align=center>").append(this.linkWord((String)suggestion)).append("</p>\n");
                    
                    // Counted after appending, so exactly the first eight suggestions are kept.
                    if (++i == 8)
                        break;
                }
            }
            
            else
                html.append("<p align=center>" + this.getString(R.string.check_your_spelling) + "</p>\n");
        }
        
        else
        {
            if (entry.definitions != null)
            {
                html.append("<ul>\n");
                
                // Part-of-speech labels are translated only for the PRC locale.
                final boolean prc = AppContext.locale.equals(Locale.PRC);
                
                for (StringPair p : (ArrayList<StringPair>)entry.definitions)
                {
                    String word_type = p.getFirst();
                    
                    String word_type_cn = null;
                    
                    if (word_type != null && prc)
                    {
                        AppContext.log("word_type = ", word_type);
                        
                        // An abbreviation missing from posLabels keeps its English text, and
                        // word_type_cn stays null.
                        if ((word_type_cn = (String)posLabels.get(word_type)) != null)
                            word_type = word_type_cn;
                    }
                    
                    html.append("\t<li>");
                    
                    if (word_type != null)
                    {
                        html.append("<span class=label>").append(escapeHtml(word_type));
                        
                        // Translated labels already end in punctuation or are empty, so only
                        // untranslated ones get a separating space.
                        if (word_type_cn == null)
                            html.append("&nbsp;");
                        
                        html.append("</span>");
                    }
                    
                    html.append(this.highlightWord(p.getSecond(), entry.word)).append("</li>\n");
                }
                
                html.append("</ul>\n\n");
            }
            
            if (entry.examples != null)
            {
                html.append(String.format("<div class=heading>%s</div>\n<ol>\n", this.getString(R.string.examples)));
                
                // Both the example sentence and its translation go through highlightWord.
                for (final StringPair p : (ArrayList<StringPair>)entry.examples)
                    html.append(String.format("\t<li>%s<br>%s</li>\n", this.highlightWord(p.getFirst(), entry.word), this.highlightWord(p.getSecond(), entry.word)));
                
                html.append("</ol>\n\n");
            }
            
            if (entry.conversions != null)
            {
                html.append(String.format("<div class=heading>%s</div>\n", this.getString(R.string.related_forms)));
                
                html.append("<table class=list border=0 width=100%>\n");
                
                // '%%' emits a literal percent sign in the width attribute.
                for (final StringPair c : (ArrayList<StringPair>)entry.conversions)
                    html.append(String.format("\t<tr><td class=label width=1%%>%s:</td>\t<td>%s</td></tr>\n", escapeHtml(c.getFirst()), this.linkWord(c.getSecond())));
                
                html.append("</table>\n\n");
            }
            
            if (entry.synonyms != null)
            {
                html.append(String.format("<div class=heading>%s</div>\n", this.getString(R.string.synonyms)));
                html.append("<table class=list border=0 width=100%>\n");
                
                int i = 0;
                
                for (final Object synonym : entry.synonyms)
                {
                    // Two cells per row: a row opens at even positions and closes at odd ones, so
                    // five synonyms fill rows of 2, 2 and 1.
                    if (i % 2 == 0)
                        html.append("\t<tr>\n");
                    
                    html.append(String.format("\t\t<td align=center width=50%%>%s</td>\n", this.linkWord((String)synonym)));
                    
                    if (i % 2 == 1)
                        html.append("\t</tr>\n");
                    
                    ++i;
                }
                
                html.append("</table>\n\n");
            }
            
            if (entry.antonyms != null)
            {
                html.append(String.format("<div class=heading>%s</div>\n", this.getString(R.string.antonyms)));
                html.append("<table class=list border=0 width=100%>\n");
                
                int i = 0;
                
                for (final Object antonym : entry.antonyms)
                {
                    if (i % 2 == 0)
                        html.append("\t<tr>\n");
                    
                    html.append(String.format("\t\t<td align=center width=50%%>%s</td>\n", this.linkWord((String)antonym)));
                    
                    if (i % 2 == 1)
                        html.append("\t</tr>\n");
                    
                    ++i;
                }
                
                html.append("</table>\n\n");
            }
        }
        
        html.append("</body>\n\n");
        
        if (html.length() > INITIAL_HTML_CAPACITY)
            AppContext.log("* * * * * * * * * * HTML exceeded capacity, increase the capacity!!!", html.length());
        
        return AppContext.replaceOnce(this.templateHtml, "<body></body>", html.toString());
    }
    
    private String linkWord(final String word)
    {
        return this.makeLink(word, word);
    }
    
    /**
     * The word is URI-encoded after the scheme prefix and the whole href is then HTML-escaped;
     * Uri.encode leaves apostrophes alone, so the HTML escaping is what keeps a word like don't
     * from ending the single-quoted attribute.
     */
    private String makeLink(final String word, final String label)
    {
        return String.format("<a href='%s'>%s</a>", escapeHtml(LINK_URI + Uri.encode(word)), escapeHtml(label));
    }
    
    /**
     * Null passes through as null.
     */
    private static String escapeHtml(final String text)
    {
        return text == null ? null : TextUtils.htmlEncode(text);
    }
    
    // bolds occurrences of the entry word and turns every other word into a link
    private String highlightWord(final String text, final String word)
    {
        final int textLen = text.length();
        // Five times the text length leaves room for the link and bold markup added around words.
        final StringBuilder b = new StringBuilder(textLen * 5);
        
        int index = 0;
        final Matcher wordMatcher = wordPattern.matcher(text);
        
        // Text between matches, including words under four characters, is escaped and left plain;
        // a match equal to word ignoring case is bolded, and other matches become links. e.g. for
        // the word 'house', 'The House fell' gives plain 'The ', bold 'House', plain ' ', and a
        // link for 'fell'.
        while (wordMatcher.find())
        {
            int wordIndex;
            
            if ((wordIndex = wordMatcher.start()) > index)
                b.append(escapeHtml(text.substring(index, wordIndex)));
            
            final String w = wordMatcher.group();
            
            if (w.equalsIgnoreCase(word))
                b.append("<b>").append(escapeHtml(w)).append("</b>");
            
            else
                b.append(this.linkWord(w));
            
            index = wordMatcher.end();
        }

        // Appends the tail after the last match, or the whole text when nothing matched.
        if (index < textLen)
            b.append(escapeHtml(text.substring(index, textLen)));
        
        return b.toString();
    }
    
    /**
     * Reads the 'words' asset as US-ASCII, one word per line in sorted order, and records in
     * letterIndex where each two-letter prefix group starts. Lines shorter than two characters are
     * skipped because letterPairIndex reads two characters. On a read error the words read so far
     * are kept.
     */
    static void loadWordList()
    {
        wordList = new ArrayList(236000);
        // one slot per two-letter prefix, plus a final slot holding the total word count
        letterIndex = new int[26 * 26 + 1];
        
        // -1 marks a prefix with no words; findWordsByPrefix skips such slots when looking for a
        // bucket's end.
        for (int i = 0; i < letterIndex.length; ++i)
            letterIndex[i] = -1;
        
        AppContext.log("Loading word list...");
        
        final long time = System.currentTimeMillis();
        
        int lastLetterIdx = -1;
        
        BufferedReader reader = null;
        
        try
        {
            reader = new BufferedReader(new InputStreamReader(AppContext.assets.open("words"), "US-ASCII"));
            
            for (;;)
            {
                String line = reader.readLine();
                
                if (line == null)
                    break;
                
                if (line.length() > 1)
                {
                    final int letterIdx = letterPairIndex(line);
                    
                    // Only the first word of each new pair records its position, e.g. if the 'aa'
                    // words fill positions 0 to 11, then letterIndex[1] for 'ab' becomes 12.
                    if (letterIdx != lastLetterIdx)
                    {
                        letterIndex[letterIdx] = wordList.size();
                        lastLetterIdx = letterIdx;
                    }
                    
                    wordList.add(line);
                }
            }
        }
        
        catch (IOException e)
        {
            AppContext.logError(e);
        }
        
        finally
        {
            AppContext.closeQuietly(reader);
        }
        
        // Putting the total in the last slot means findWordsByPrefix always finds an end, even for
        // the final prefix group.
        letterIndex[letterIndex.length - 1] = wordList.size();
    }
    
    /**
     * Maps the first two characters to first*26+second, folding uppercase to lowercase by adding
     * 32, e.g. 'Be' gives 1*26+4 = 30; only ASCII letters give an index in the range 0 to 675.
     */
    static int letterPairIndex(final CharSequence word)
    {
        char ch1 = word.charAt(0);
        char ch2 = word.charAt(1);
        
        if (ch1 < 'a')
            ch1 += 32;
        
        if (ch2 < 'a')
            ch2 += 32;
        
        return ((ch1 - 'a') * 26 + (ch2 - 'a'));
    }

    /**
     * Returns the words that start with the given prefix, or null when the prefix has fewer than
     * two characters or no word has its letter pair. The pair finds the bucket start through
     * letterIndex, and the next non-empty slot ends it.
     */
    static List findWordsByPrefix(final CharSequence p_word)
    {
        ArrayList suggestions = null;
        
        int wordLen;
        
        if ((wordLen = p_word.length()) >= 2)
        {
            int idx;
            
            int startIndex = letterIndex[idx = letterPairIndex(p_word)];
            
            AppContext.log("start_index: ", startIndex);
            
            if (startIndex != -1)
            {
                int endIndex = -1;
                
                for (int i = idx + 1; i < letterIndex.length; i++)
                    if (letterIndex[i] != -1)
                    {
                        endIndex = letterIndex[i];
                        break;
                    }
                
                AppContext.log("end_index: ", endIndex);
                
                // the word list is sorted, so the scan stops at the first word past the prefix
                NEXT_WORD:
                for (suggestions = new ArrayList(256); startIndex < endIndex; ++startIndex)
                {
                    final String word;
                    
                    // Words shorter than the prefix are skipped; from the third character on the
                    // comparison is exact and case-sensitive, whereas letterPairIndex folded the
                    // first two.
                    if ((word = (String)wordList.get(startIndex)).length() >= wordLen)
                    {
                        for (int j = 2; j < wordLen; ++j)
                        {
                            final char ch1;
                            final char ch2;
                            
                            // e.g. for the prefix 'cat': 'cab' has 'b' below 't' and is skipped,
                            // 'cat' and 'cats' match, and 'cau' ends the whole scan.
                            if ((ch1 = p_word.charAt(j)) < (ch2 = word.charAt(j)))
                                break NEXT_WORD;
                            
                            else if (ch1 > ch2)
                                continue NEXT_WORD;
                        }
                        
                        suggestions.add(word);
                    }
                }
            }
        }
        
        return suggestions;
    }
}
