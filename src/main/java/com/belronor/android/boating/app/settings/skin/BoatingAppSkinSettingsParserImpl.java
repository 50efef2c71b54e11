/*
 * Extends the framework skin-settings parser so that one android.sax pass over a skin XML also
 * fills the boating-specific skin objects on a BoatingAppSkinSettingsImpl. initSettingsElement
 * lets the parent register its handlers first, then attaches listeners under the settings element
 * for the map weather bar, video list, ten-day list and detail view, hourly, now and reports
 * screens. Every block uses the same pattern: a TypedWrapper holds the object under construction,
 * the block's start listener creates it, child-element listeners set fonts, colors and strokes on
 * it, and the end listener hands it to mSettings and clears the wrapper. The helpers at the bottom
 * register the child listeners that several panel types share. All of this is wiring done up
 * front; the skin objects are built later, as the parser reaches the matching elements.
 */
package com.belronor.android.boating.app.settings.skin;

import android.content.Context;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndElementListener;
import android.sax.StartElementListener;

import com.belronor.android.framework.app.settings.skin.SimpleTextView;
import com.belronor.android.framework.app.settings.skin.SimpleWeatherPanel;
import com.belronor.android.framework.app.settings.skin.StrokeColor;
import com.belronor.android.framework.app.settings.skin.TextFont;
import com.belronor.android.framework.app.settings.skin.WSIAppSkinSettingsParserImpl;
import com.belronor.android.framework.app.settings.skin.WeatherTextPanel;
import com.belronor.android.framework.utils.ParserUtils;
import com.belronor.android.framework.utils.TypedWrapper;
import com.belronor.android.framework.utils.UnitsConvertor;

import org.xml.sax.Attributes;

/**
 * android.sax matches a child Element only inside the parent it was obtained from, so one tag name
 * such as BackgroundColor, StrokeColor or CurrentTextFont can be sent to different objects
 * depending on which block it appears in.
 */
public class BoatingAppSkinSettingsParserImpl extends WSIAppSkinSettingsParserImpl {
    
    /**
     * Tag names passed to getChild; a name is looked up only under the Element it is requested
     * from, so one constant serves several parents.
     */
    private static final String E_VIDEO = "Video";
    private static final String E_MAP_WEATHER_BAR = "MapWeatherBar";
    private static final String E_TEN_DAY_PANEL = "TenDayPanel";
    private static final String E_DAY_TEXT_FONT = "DayTextFont";
    private static final String E_DAY_OF_THE_WEEK_TEXT_10_DAYS = "DayOfTheWeekText10Days";
    /**
     * The min and max temperature limit blocks are both parsed as WeatherTextPanel and differ only
     * in which settings setter receives the result.
     */
    private static final String E_TEMP_LIMIT_10_MIN = "TempLimit10Min";
    private static final String E_TEMP_LIMIT_10_MAX = "TempLimit10Max";
    private static final String E_PRECIPITATION_PERCENT = "TenDayPanelPrecipitationPercents";
    // ten day forecast detail screen
    private static final String E_TEN_DAY_DETAIL_VIEW = "TenDayDetailView";
    /**
     * Children of TenDayDetailView; BackgroundColor and TopSeparator are also requested under
     * other parents, such as the hourly content panel and the shared panel helper.
     */
    private static final String E_BACKGROUND_COLOR = "BackgroundColor";
    private static final String E_ALTERNATIVE_BG = "AlternativeBG";
    private static final String E_OUTLINE_COLOR = "OutlineColor";
    private static final String E_TOP_SEPARATOR = "TopSeparator";
    private static final String E_BOTTOM_SEPARATOR = "BottomSeparator";
    private static final String E_TEN_DAY_DATE_TEXT_FONT = "TenDayDateTextFont";
    private static final String E_CONDITION_LABELS_TEXT_FONT = "ConditionLabelsTextFont";
    private static final String E_CONDITION_VALUES_TEXT_FONT = "ConditionValuesTextFont";
    private static final String E_MIDDLE_BLOCK_LABELS_TEXT_FONT = "MiddleBlockLabelsTextFont";
    private static final String E_MIDDLE_BLOCK_VALUES_TEXT_FONT = "MiddleBlockValuesTextFont";
    private static final String E_DETAIL_VALUES_TEXT_FONT = "DetailValuesTextFont";
    private static final String E_DETAIL_LABELS_TEXT_FONT = "DetailLabelsTextFont";
    private static final String E_DAY_OF_THE_WEEK_TEXT_10_DAY_DETAIL_VIEW = "DayOfTheWeekText10DayDetailView";
    /**
     * Tags read inside the hourly content and hourly header panels.
     */
    private static final String E_HOURLY_CONTENT_PANEL = "HourlyContentPanel";
    private static final String E_CONDITION_TEXT_FONT = "ConditionTextFont";
    private static final String E_PRECIPITATION_TEXT_FONT = "PrecipitationTextFont";
    private static final String E_WIND_TEXT_FONT = "WindTextFont";
    private static final String E_TEMP_TEXT_FONT = "TempTextFont";
    private static final String E_HOUR_TEXT = "HourText";
    private static final String E_HOURLY_HEADER_PANEL = "HourlyHeaderPanel";
    private static final String E_DATE_TEXT_FONT = "DateTextFont";
    private static final String E_CONTENT_ROW_SEPARATOR = "ContentRowSeparator";
    // now screen 
    private static final String E_NOW_CONTENT_PANEL = "NowContentPanel";
    private static final String E_TEMP_BOX_DESCR_TEXT_FONT = "TempBoxDescrTextFont";
    private static final String E_TEMPBOX_TEMPERATURE_TEXT_FONT = "TempBoxTemperatureTextFont";
    private static final String E_SPARK_LINE_LABEL_TEXT_FONT = "SparkLineLabelTextFont";
    private static final String E_SPARK_LINE_VALUE_TEXT_FONT = "SparkLineValueTextFont";
    private static final String E_WIND_WIDGET_DIRECTION_TEXT_FONT = "WindWidgetDirectionTextFont";
    private static final String E_WIND_WIDGET_VALUE_TEXT_FONT = "WindWidgetValueTextFont";
    private static final String E_WIND_WIDGET_UNITS_TEXT_FONT = "WindWidgetUnitsTextFont";
    private static final String E_WIND_WIDGET_GUSTS_TEXT_FONT = "WindWidgetGustsTextFont";
    private static final String E_LAST_N_HOURS_LABEL_TEXT_FONT = "LastNHoursLabelTextFont";
    /**
     * Requested under NowContentPanel; the reports title constant holds the same text but is
     * requested under ReportContentPanel, so each screen's listener only sees its own element.
     */
    private static final String E_SCREEN_TITLE_TEXT_FONT = "ScreenTitleTextFont";
    
    private static final String E_CURRENT_TEMPERATURE_TEXT_FONT = "CurrentTemperatureTextFont";
    private static final String E_NEXT_SIX_HOURS_PHRASE_LABEL_TEXT_FONT = "NextSixHoursPhraseLabelTextFont";
    private static final String E_NEXT_SIX_HOURS_PHRASE_VALUE_TEXT_FONT = "NextSixHoursPhraseValueTextFont";
    private static final String E_CURRENT_TEXT_FONT = "CurrentTextFont";
    
    /**
     * Matching uses the string value, ReportContentPanel, not the constant's name.
     */
    private static final String E_REPORTS_CONTENT_PANEL = "ReportContentPanel";
    private static final String E_REPORTS_SCREEN_TITLE_TEXT_FONT = "ScreenTitleTextFont";
    private static final String E_REPORTS_SCREEN_NO_DATA_LABEL_FONT = "NoDataLabelTextFont";
    private static final String E_REPORTS_SCREEN_COLUMN_HEADER_FONT = "ColumnHeaderTextFont";
    private static final String E_REPORTS_SCREEN_COLUMN_ITEM_FONT = "ColumnItemTextFont";
    
    /**
     * StrokeColor elements carry a size attribute as well as the color; parseStrokeColor reads
     * both.
     */
    private static final String E_STROKE_COLOR = "StrokeColor";
    private static final String E_HEADER_BACKGROUND_COLOR = "HeaderBackgroundColor";
    private static final String E_HEADER_TEXT_FONT = "HeaderTextFont";
    
    /**
     * The same object given to the parent constructor, held with its boating type so the listeners
     * can call setters such as setMapWeatherBarSkin and setNowScreenSkin.
     */
    private final BoatingAppSkinSettingsImpl mSettings;


    public BoatingAppSkinSettingsParserImpl(final Context _context, final BoatingAppSkinSettingsImpl settings) {
        super(_context, settings);
        mSettings = settings;
    }
    
    @Override
    protected void initSettingsElement(final Element settingsElement) {
        // The parent registers its own handlers first; the calls after it each request a different
        // child tag of the settings element, so their order among themselves does not change what
        // gets parsed.
        super.initSettingsElement(settingsElement);
        initMapWeatherBar(settingsElement);
        initVideo(settingsElement);
        initTenDayForecastScreen(settingsElement);
        initTenDayForecastDetailScreen(settingsElement);
        initHourlyForecastScreen(settingsElement);
        initNowScreen(settingsElement);
        initReportsScreen(settingsElement);
    }
    
    /**
     * The hourly screen is two sibling blocks, content panel and header panel, each yielding its
     * own skin object with its own setter.
     */
    private void initHourlyForecastScreen(final Element settingsElement) {
        initHourlyContentPanel(settingsElement);
        initHourlyHeaderPanel(settingsElement);        
    }

    private void initMapWeatherBar(final Element ollElement) {
        // Holds the MapWeatherBarSkin being built; guard.v is non-null only between the
        // MapWeatherBar start and end events, which is the only time the child listeners below
        // run.
        final TypedWrapper<MapWeatherBarSkin> guard = new TypedWrapper<MapWeatherBarSkin>();
        final Element collElement = ollElement.getChild(E_MAP_WEATHER_BAR);
        collElement.setElementListener(new ElementListener() {

            @Override
            public void end() {
                // On the closing tag the finished skin goes to settings; clearing guard.v means a
                // later MapWeatherBar element starts from a fresh object rather than reusing this
                // one.
                mSettings.setMapWeatherBarSkin(guard.v);
                guard.v = null;
                
            }

            @Override
            public void start(Attributes attributes) {
                // Created at the opening tag, before any child listener can fire, since
                // android.sax delivers child events only while this element is open.
                guard.v = new MapWeatherBarSkin();  
            }
        });
        
        // Each font child's attributes are turned into a TextFont by the parent's parseTextFont
        // and stored on the skin; if a child occurs twice, the setter is simply called again with
        // the later value.
        collElement.getChild(E_CURRENT_TEMPERATURE_TEXT_FONT)
                .setStartElementListener(new StartElementListener() {
                    @Override
                    public void start(final Attributes _attributes) {
                        guard.v.setCurrentTemperatureFont(parseTextFont(_attributes));
                    }
                });
        
        collElement.getChild(E_NEXT_SIX_HOURS_PHRASE_LABEL_TEXT_FONT)
                .setStartElementListener(new StartElementListener() {
                    @Override
                    public void start(final Attributes _attributes) {
                        guard.v.setNextSixHoursLabelFont(parseTextFont(_attributes));
                    }
                });        
        
        collElement.getChild(E_NEXT_SIX_HOURS_PHRASE_VALUE_TEXT_FONT)
                .setStartElementListener(new StartElementListener() {
                    @Override
                    public void start(final Attributes _attributes) {
                        guard.v.setNextSixHoursValueFont(parseTextFont(_attributes));
                    }
                });          
    }    
    
    private void initReportsScreen(final Element collRoot) {
        // Reports-screen skin under construction; the same create-on-start, publish-on-end pattern
        // as the map weather bar, published via setReportsScreenSkin.
        final TypedWrapper<ReportsScreenSkin> guard = new TypedWrapper<ReportsScreenSkin>();
        final Element collElement = collRoot.getChild(E_REPORTS_CONTENT_PANEL);
        
        collElement.setElementListener(new ElementListener() {
            @Override
            public void start(final Attributes _attributes) {
                guard.v = new ReportsScreenSkin();
            }
            
            @Override
            public void end() {
                mSettings.setReportsScreenSkin(guard.v);
                guard.v = null;
            }
        });

        // ScreenTitleTextFont here resolves under ReportContentPanel, so it never reaches the
        // now-screen listener registered for the same tag under NowContentPanel.
        collElement.getChild(E_REPORTS_SCREEN_TITLE_TEXT_FONT)
                .setStartElementListener(new StartElementListener() {
                    @Override
                    public void start(final Attributes _attributes) {
                        guard.v.setScreenTitleFont(parseTextFont(_attributes));
                    }
                });

        collElement.getChild(E_REPORTS_SCREEN_NO_DATA_LABEL_FONT)
                .setStartElementListener(new StartElementListener() {
                    @Override
                    public void start(final Attributes _attributes) {
                        guard.v.setNoDataLabelFont(parseTextFont(_attributes));
                    }
                });
        
        // Column header and column item fonts are separate children so headers and rows can be
        // styled independently.
        collElement.getChild(E_REPORTS_SCREEN_COLUMN_HEADER_FONT)
                .setStartElementListener(new StartElementListener() {
                    @Override
                    public void start(final Attributes _attributes) {
                        guard.v.setColumnHeaderFont(parseTextFont(_attributes));
                    }
                }); 
        
        collElement.getChild(E_REPORTS_SCREEN_COLUMN_ITEM_FONT)
                .setStartElementListener(new StartElementListener() {
                    @Override
                    public void start(final Attributes _attributes) {
                        guard.v.setColumnItemFont(parseTextFont(_attributes));
                    }
                });        
    }

    private void initNowScreen(final Element collRoot) {
        // Now-screen skin is a CurrentConditionScreenSkin, published through setNowScreenSkin when
        // NowContentPanel closes.
        final TypedWrapper<CurrentConditionScreenSkin> guard = new TypedWrapper<CurrentConditionScreenSkin>();
        final Element collElement = collRoot.getChild(E_NOW_CONTENT_PANEL);
        
        collElement.setElementListener(new ElementListener() {
            @Override
            public void start(final Attributes _attributes) {
                guard.v = new CurrentConditionScreenSkin();
            }
            
            @Override
            public void end() {
                mSettings.setNowScreenSkin(guard.v);
                guard.v = null;
            }
        });
        
        // Every child of NowContentPanel is a font element; each one maps to exactly one setter on
        // the skin and no child builds a nested object.
        collElement.getChild(E_SCREEN_TITLE_TEXT_FONT)
                .setStartElementListener(new StartElementListener() {
                    
                    @Override
                    public void start(final Attributes _attributes) {
                        guard.v
                            .setCurrentSummaryScreenTitle(parseTextFont(_attributes));
                    }
                });
        
        collElement.getChild(E_TEMPBOX_TEMPERATURE_TEXT_FONT)
                .setStartElementListener(new StartElementListener() {
                    
                    @Override
                    public void start(final Attributes _attributes) {
                        guard.v
                            .setCurrentSummaryTempBoxTemperature(parseTextFont(_attributes));
                    }
                });

        collElement.getChild(E_TEMP_BOX_DESCR_TEXT_FONT)
                .setStartElementListener(new StartElementListener() {
                    
                    @Override
                    public void start(final Attributes _attributes) {
                        guard.v.setCurrentSummaryTempBoxDescr(parseTextFont(_attributes));
                    }
                });      
        
        // Spark-line rows take separate label and value fonts.
        collElement.getChild(E_SPARK_LINE_LABEL_TEXT_FONT)
                .setStartElementListener(new StartElementListener() {
                    
                    @Override
                    public void start(final Attributes _attributes) {
                        guard.v
                            .setCurrentSummarySparkLineRowConditionLabel(parseTextFont(_attributes));
                    }
                });
        
        collElement.getChild(E_SPARK_LINE_VALUE_TEXT_FONT)
                .setStartElementListener(new StartElementListener() {
                    
                    @Override
                    public void start(final Attributes _attributes) {
                        guard.v
                            .setCurrentSummarySparkLineRowConditionValue(parseTextFont(_attributes));
                    }
                });
        
        // The wind widget has four independent fonts: direction, value, units and gusts, one child
        // element each.
        collElement.getChild(E_WIND_WIDGET_DIRECTION_TEXT_FONT)
                .setStartElementListener(new StartElementListener() {
                    
                    @Override
                    public void start(final Attributes _attributes) {
                        guard.v
                            .setCurrentSummaryWindWidgetDirection(parseTextFont(_attributes));
                    }
                });

        collElement.getChild(E_WIND_WIDGET_VALUE_TEXT_FONT)
                .setStartElementListener(new StartElementListener() {
                    
                    @Override
                    public void start(final Attributes _attributes) {
                        guard.v
                            .setCurrentSummaryWindWidgetValue(parseTextFont(_attributes));
                    }
                });

        collElement.getChild(E_WIND_WIDGET_UNITS_TEXT_FONT)
                .setStartElementListener(new StartElementListener() {
                    
                    @Override
                    public void start(final Attributes _attributes) {
                        guard.v
                            .setCurrentSummaryWindWidgetUnits(parseTextFont(_attributes));
                    }
                });

        collElement.getChild(E_WIND_WIDGET_GUSTS_TEXT_FONT)
                .setStartElementListener(new StartElementListener() {
                    
                    @Override
                    public void start(final Attributes _attributes) {
                        guard.v
                            .setCurrentSummaryWindWidgetGusts(parseTextFont(_attributes));
                    }
                });

        // Font for the last-N-hours label; the value of N is not part of the skin.
        collElement.getChild( E_LAST_N_HOURS_LABEL_TEXT_FONT )
                .setStartElementListener( new StartElementListener() {
                    @Override
                    public void start( final Attributes _attributes ) {
                        guard.v
                            .setCurrentSummaryLastNHours( parseTextFont( _attributes ) );
                    }
                } );
    }

    private void initHourlyHeaderPanel(Element collRoot) {
        // Builds HourlyHeaderPanel; passing this wrapper to parseWeatherTextPanel compiles only
        // because HourlyHeaderPanel is a WeatherTextPanel subtype, matching the helper's wildcard
        // parameter.
        final TypedWrapper<HourlyHeaderPanel> guard = new TypedWrapper<HourlyHeaderPanel>();
        final Element collElement = collRoot.getChild(E_HOURLY_HEADER_PANEL);
        
        collElement.setElementListener(new ElementListener() {
            @Override
            public void start(final Attributes _attributes) {
                guard.v = new HourlyHeaderPanel();
            }
            
            @Override
            public void end() {
                mSettings.setHourlyHeaderPanelSkin(guard.v);
                guard.v = null;
            }
        });
        
        // Registers the shared BackgroundColor, StrokeColor and CurrentTextFont children;
        // DateTextFont is the only header-specific child.
        parseWeatherTextPanel(collElement, guard);
        collElement.getChild(E_DATE_TEXT_FONT)
            .setStartElementListener(new StartElementListener() {
                @Override
                public void start(final Attributes _attributes) {
                    guard.v.setDateTextFont(parseTextFont(_attributes));
                }
            });        
    }

    private void initHourlyContentPanel(final Element collRoot) {
        // Hourly content panel wrapper; for example
        // <HourlyContentPanel><HourText><CurrentTextFont/></HourText></HourlyContentPanel> creates
        // the panel, then a SimpleTextView with its shadow flag, sets the font on that view,
        // attaches the view to the panel when HourText closes, and hands the panel to settings
        // when the outer tag closes.
        final TypedWrapper<HourlyContentPanel> guard = new TypedWrapper<HourlyContentPanel>();
        final Element collElement = collRoot.getChild(E_HOURLY_CONTENT_PANEL);
        
        collElement.setElementListener(new ElementListener() {
            @Override
            public void start(final Attributes _attributes) {
                guard.v = new HourlyContentPanel();
            }
            
            @Override
            public void end() {
                mSettings.setHourlyContentPanelSkin(guard.v);
                guard.v = null;
            }
        });
        
        // Only background and stroke come from the shared helper; unlike the header panel, this
        // panel takes no CurrentTextFont at its top level.
        parseSimpleWeatherPanel(collElement, guard);
        
        collElement.getChild(E_CONDITION_TEXT_FONT)
            .setStartElementListener( new StartElementListener() {
                
                @Override
                public void start(Attributes _attributes) {
                    guard.v.setConditionTextFont(parseTextFont(_attributes));
                }
            } );

        collElement.getChild(E_PRECIPITATION_TEXT_FONT)
            .setStartElementListener( new StartElementListener() {
                
                @Override
                public void start(Attributes _attributes) {
                    guard.v.setPrecipitationTextFont(parseTextFont(_attributes));
                }
            } );

        collElement.getChild(E_WIND_TEXT_FONT)
            .setStartElementListener( new StartElementListener() {
                
                @Override
                public void start(Attributes _attributes) {
                    guard.v.setWindTextFont(parseTextFont(_attributes));
                }
            } );
        
        collElement.getChild(E_TEMP_TEXT_FONT)
            .setStartElementListener( new StartElementListener() {
                
                @Override
                public void start(final Attributes _attributes) {
                    guard.v.setTempTextFont(parseTextFont(_attributes));
                }
            } );
        
        
        // Separators are parsed as plain colors with parseColor, not as fonts or strokes.
        collElement.getChild(E_TOP_SEPARATOR)
            .setStartElementListener( new StartElementListener() {
                @Override
                public void start(final Attributes _attributes) {
                    guard.v.setTopSeparator(parseColor(_attributes));
                }
            } );
        
        collElement.getChild(E_CONTENT_ROW_SEPARATOR)
            .setStartElementListener( new StartElementListener() {
                
                @Override
                public void start(final Attributes _attributes) {
                    guard.v.setContentRowSeparator(parseColor(_attributes));
                }
            } );
        
        // Second wrapper for the nested HourText element, whose SimpleTextView is attached to the
        // hourly panel instead of going straight to settings.
        final TypedWrapper<SimpleTextView> guardHourText = new TypedWrapper<SimpleTextView>();
        final Element collElementHourText = collElement.getChild(E_HOUR_TEXT);
        
        // android.sax keeps one start and one end listener per Element and setElementListener sets
        // both, so only the end half is set here; parseSimpleTextView supplies the start half that
        // creates the view.
        collElementHourText.setEndElementListener(new EndElementListener() {                
            @Override
            public void end() {
                // HourText closes while HourlyContentPanel is still open, so guard.v is the panel
                // under construction; the finished text view is attached to it and the inner
                // wrapper cleared.
                guard.v.setHourText(guardHourText.v);
                guardHourText.v = null;
            }
        });
        parseSimpleTextView(collElementHourText, guardHourText);
        
    }
    
    
    private void initTenDayForecastDetailScreen(Element settingsElement ) {
        // The ten-day detail screen is two sibling blocks under the settings element: the detail
        // view and the day-of-week text.
        initTenDayDetailView(settingsElement);
        initDayOfTheWeekText10DayDetailView(settingsElement);
    }

    private void initDayOfTheWeekText10DayDetailView( final Element settingsElement ) {
        // Parsed as a SimpleTextView: parseSimpleTextView creates it on the opening tag, and this
        // end listener publishes it through setDayOfWeekText10DayDetailViewSkin.
        final TypedWrapper<SimpleTextView> guard = new TypedWrapper<SimpleTextView>();
        final Element collElement = settingsElement.getChild(E_DAY_OF_THE_WEEK_TEXT_10_DAY_DETAIL_VIEW);
        collElement.setEndElementListener(new EndElementListener() {                
            @Override
            public void end() {
                mSettings.setDayOfWeekText10DayDetailViewSkin(guard.v);
                guard.v = null;
            }
        });
        parseSimpleTextView(collElement, guard);

    }

    private void initTenDayDetailView( final Element settingsElement ) {
        // TenDayDetailView mixes color and font children; all write into the TenDayDetailView that
        // exists only while the element is open.
        final Element tenDayDayDetailElem = settingsElement.getChild(E_TEN_DAY_DETAIL_VIEW);
        final TypedWrapper<TenDayDetailView> guard = new TypedWrapper<TenDayDetailView>();        
        tenDayDayDetailElem.setElementListener(new ElementListener() {
            @Override
            public void start(final Attributes _attributes) {
                guard.v = new TenDayDetailView();                
            }
            
            @Override
            public void end() {
                mSettings.setTenDayDetailViewSkin(guard.v);
                guard.v = null;
            }
        });
        
        // Five children here are colors parsed with parseColor (background, alternative
        // background, outline, top and bottom separator); the remaining children are fonts.
        tenDayDayDetailElem.getChild(E_BACKGROUND_COLOR)
            .setStartElementListener( new StartElementListener() {    
                @Override
                public void start(final Attributes _attributes) {
                    guard.v.setBackgroundColor(parseColor(_attributes));
                }
            } );
        
        tenDayDayDetailElem.getChild(E_ALTERNATIVE_BG)
            .setStartElementListener( new StartElementListener() {    
                @Override
                public void start(final Attributes _attributes) {
                    guard.v.setAlternativeBackgroundColor(parseColor(_attributes));
                }
            } );
        
        
        tenDayDayDetailElem.getChild(E_OUTLINE_COLOR)
            .setStartElementListener( new StartElementListener() {    
                @Override
                public void start(final Attributes _attributes) {
                    guard.v.setOutlineColor(parseColor(_attributes));
                }
            } );
        
        
        tenDayDayDetailElem.getChild(E_TOP_SEPARATOR)
            .setStartElementListener( new StartElementListener() {    
                @Override
                public void start(final Attributes _attributes) {
                    guard.v.setTopSeparator(parseColor(_attributes));
                }
            } );
        
        
        tenDayDayDetailElem.getChild(E_BOTTOM_SEPARATOR)
            .setStartElementListener( new StartElementListener() {    
                
                @Override
                public void start(final Attributes _attributes) {
                    guard.v.setBottomSeparator(parseColor(_attributes));
                }
            } );
                
        // Fonts for the date, condition labels and values, middle-block labels and values, and
        // detail labels and values, each from its own child element.
        tenDayDayDetailElem.getChild(E_TEN_DAY_DATE_TEXT_FONT)
            .setStartElementListener( new StartElementListener() {    
                
                @Override
                public void start(final Attributes _attributes) {
                    guard.v.setTenDayDateTextFont(parseTextFont(_attributes));
                }
            } );
        
        tenDayDayDetailElem.getChild(E_CONDITION_LABELS_TEXT_FONT)
            .setStartElementListener( new StartElementListener() {    
                @Override
                public void start(final Attributes _attributes) {
                    guard.v.setConditionLabelsTextFont(parseTextFont(_attributes));
                }
            } );
        
        
        tenDayDayDetailElem.getChild(E_CONDITION_VALUES_TEXT_FONT)
            .setStartElementListener( new StartElementListener() {    
                @Override
                public void start(final Attributes _attributes) {
                    guard.v.setConditionValuesTextFont(parseTextFont(_attributes));
                }
            } );
                
        
        tenDayDayDetailElem.getChild(E_MIDDLE_BLOCK_LABELS_TEXT_FONT)
            .setStartElementListener( new StartElementListener() {    
                @Override
                public void start(final Attributes _attributes) {
                    guard.v.setMiddleBlockLabelsTextFont(parseTextFont(_attributes));
                }
            } );  
        

        tenDayDayDetailElem.getChild(E_MIDDLE_BLOCK_VALUES_TEXT_FONT)
            .setStartElementListener( new StartElementListener() {    
                @Override
                public void start(final Attributes _attributes) {
                    guard.v.setMiddleBlockValuesTextFont(parseTextFont(_attributes));
                }
            } );  
        

        tenDayDayDetailElem.getChild(E_DETAIL_VALUES_TEXT_FONT)
            .setStartElementListener( new StartElementListener() {    
                @Override
                public void start(final Attributes _attributes) {
                    guard.v.setDetailValuesTextFont(parseTextFont(_attributes));
                }
            } );  
        

        tenDayDayDetailElem.getChild(E_DETAIL_LABELS_TEXT_FONT)
            .setStartElementListener( new StartElementListener() {    
                @Override
                public void start(final Attributes _attributes) {
                    guard.v.setDetailLabelsTextFont(parseTextFont(_attributes));
                }
            } );  
                
    }    


    private void initTenDayForecastScreen(Element settingsElement ) {
        // The ten-day list screen is five sibling blocks, each with its own wrapper and its own
        // settings setter.
        init10DayPanel( settingsElement);
        initDayOfTheWeekText10Days(settingsElement);
        initTempLimit10Min(settingsElement);
        initTempLimit10Max(settingsElement);
        initPrecipitationPercents(settingsElement);
    }
    
    
    private void initTempLimit10Min(final Element settingsElement) {
       // Minimum temperature limit block, built as a WeatherTextPanel and published with
       // setTempLimit10MinSkin.
       final Element tempLimit10MinElem = settingsElement.getChild(E_TEMP_LIMIT_10_MIN);
       final TypedWrapper<WeatherTextPanel> guard = new TypedWrapper<WeatherTextPanel>();        
       tempLimit10MinElem.setElementListener(new ElementListener() {
           @Override
           public void start(final Attributes _attributes) {                        
               guard.v
                  = new WeatherTextPanel();                
           }
           
           @Override
           public void end() {
               mSettings.setTempLimit10MinSkin(guard.v);
               guard.v = null;
           }
       });
       // Registers the shared background, stroke and current-text-font children; their listeners
       // write into the object created by the start listener above.
       parseWeatherTextPanel(tempLimit10MinElem, guard);
    }
    

    private void initTempLimit10Max(final Element settingsElement) {
       // Same shape as the minimum block, but it requests TempLimit10Max and publishes through
       // setTempLimit10MaxSkin.
       final Element tempLimit10MinElem = settingsElement.getChild(E_TEMP_LIMIT_10_MAX);
       final TypedWrapper<WeatherTextPanel> guard = new TypedWrapper<WeatherTextPanel>();        
       tempLimit10MinElem.setElementListener(new ElementListener() {
           @Override
           public void start(final Attributes _attributes) {                        
               guard.v
                  = new WeatherTextPanel();                
           }
           
           @Override
           public void end() {
               mSettings.setTempLimit10MaxSkin(guard.v);
               guard.v = null;
           }
       });
       parseWeatherTextPanel(tempLimit10MinElem, guard);
    }

    private void initPrecipitationPercents(final Element settingsElement) {
        // Precipitation-percent text, also a WeatherTextPanel, published through
        // setPrecipitationPercentsSkin.
        final Element precipitationPercentsElem = settingsElement.getChild(E_PRECIPITATION_PERCENT);
        final TypedWrapper<WeatherTextPanel> guard = new TypedWrapper<WeatherTextPanel>();        
        precipitationPercentsElem.setElementListener(new ElementListener() {
            @Override
            public void start(final Attributes _attributes) {
                guard.v
                   = new WeatherTextPanel();                
            }
            
            @Override
            public void end() {
                mSettings.setPrecipitationPercentsSkin(guard.v);
                guard.v = null;
            }
        });
        parseWeatherTextPanel(precipitationPercentsElem, guard);
     }
    

    private void initDayOfTheWeekText10Days(final Element settingsElement) {
        // Day-of-week text on the ten-day list; the start half comes from parseSimpleTextView, and
        // this end listener publishes the view.
        final Element dayOfWeek10DaysElem = settingsElement.getChild(E_DAY_OF_THE_WEEK_TEXT_10_DAYS);
        final TypedWrapper<SimpleTextView> guard = new TypedWrapper<SimpleTextView>();
        dayOfWeek10DaysElem.setEndElementListener(new EndElementListener() {                
            @Override
            public void end() {
                mSettings.setDayOfWeekText10DaysSkin(guard.v);
                guard.v = null;
            }
        });
        parseSimpleTextView(dayOfWeek10DaysElem, guard);
    }

    private void init10DayPanel(final Element settingsElement) {
        // Ten-day panel wrapper; TenDayPanel is accepted by parseSimpleWeatherPanel, so it is a
        // SimpleWeatherPanel subtype.
        final Element tenDayPanelElem = settingsElement.getChild(E_TEN_DAY_PANEL);
        final TypedWrapper<TenDayPanel> guard 
            = new TypedWrapper<TenDayPanel>();        
        tenDayPanelElem.setElementListener(new ElementListener() {
            @Override
            public void start(final Attributes _attributes) {                        
                guard.v
                   = new TenDayPanel();                
            }
            
            @Override
            public void end() {
                mSettings.setTenDayPanelSkin(guard.v);
                guard.v = null;
            }
        });
        
        // Shared background and stroke children; DayTextFont below is the only panel-specific
        // child.
        parseSimpleWeatherPanel(tenDayPanelElem, guard);
        
        tenDayPanelElem.getChild(E_DAY_TEXT_FONT)
            .setStartElementListener( new StartElementListener() {
                @Override
                public void start(final Attributes _attributes) {
                    guard.v.setDayTextFont(parseTextFont(_attributes));
                }
            });
    }


    private void initVideo(final Element settingsElement) {
        // Video list skin, built from the Video element and published through
        // setVideoListViewSkin.
        final Element videoElem = settingsElement.getChild(E_VIDEO);
        final TypedWrapper<VideoListView> guard = new TypedWrapper<VideoListView>();
        videoElem.setElementListener(new ElementListener() {
            @Override
            public void start(final Attributes _attributes) {
                guard.v = new VideoListView();
            }
            @Override
            public void end() {
                mSettings.setVideoListViewSkin(guard.v);
                guard.v = null;
            }
        });
        // Header background is a color child and the header font is a font child; both write into
        // the VideoListView that exists only while Video is open.
        videoElem.getChild(E_HEADER_BACKGROUND_COLOR)
            .setStartElementListener(new StartElementListener() {
                @Override
                public void start(final Attributes _attributes) {
                    guard.v.setHeaderBackgroundColor(parseColor(_attributes));
                }
            });
        videoElem.getChild(E_HEADER_TEXT_FONT)
            .setStartElementListener(new StartElementListener() {
                @Override
                public void start(final Attributes _attributes) {
                    final TextFont font = parseTextFont(_attributes);
                    guard.v.setHeaderTextFont(font);
                }
            });
        
    }
    
    
//******************** PARSE TYPED WRAPPERS *********************************
    
    private void parseSimpleWeatherPanel(final Element collRoot, final TypedWrapper<? extends SimpleWeatherPanel> guard) {
        
        // The wildcard parameter lets one helper take wrappers of TenDayPanel, HourlyContentPanel
        // or any WeatherTextPanel and read guard.v as a SimpleWeatherPanel; Java forbids assigning
        // guard.v through such a wildcard, so each caller's own start listener creates the object.
        collRoot.getChild(E_BACKGROUND_COLOR)
        .setStartElementListener(new StartElementListener() {
            @Override
            public void start(final Attributes _attributes) {
                guard.v.setBackgroundColor(parseColor(_attributes));
            }
        });    
        
        // Stroke needs both a width and a color, so it goes through parseStrokeColor rather than
        // parseColor.
        collRoot.getChild(E_STROKE_COLOR)
        .setStartElementListener(new StartElementListener() {
          @Override
          public void start(final Attributes _attributes) {
              guard.v.setStrokeColor(parseStrokeColor(_attributes));
          }
        });
      }
    
    private void parseWeatherTextPanel(final Element collRoot, final TypedWrapper<? extends WeatherTextPanel> guard) {
        // Adds CurrentTextFont on top of the simple panel's background and stroke; passing the
        // same wrapper on compiles because WeatherTextPanel is a SimpleWeatherPanel subtype.
        parseSimpleWeatherPanel(collRoot, guard);
        collRoot.getChild(E_CURRENT_TEXT_FONT)
            .setStartElementListener( new StartElementListener() {
                @Override
                public void start(final Attributes _attributes) {
                    guard.v.setCurrentTextFont(parseTextFont(_attributes));
                }
            } );        
    }
    
    /**
     * Takes an exact TypedWrapper<SimpleTextView> because it assigns guard.v itself; the caller
     * sets only the end listener on the same Element and decides where the finished view goes.
     */
    private void parseSimpleTextView(final Element collRoot, final TypedWrapper<SimpleTextView> guard) {
        collRoot.setStartElementListener( new StartElementListener() {    
            @Override
            public void start(final Attributes _attributes) {
                // A new view is made on every opening tag, so a repeated element never carries
                // properties over from the previous occurrence.
                guard.v = new SimpleTextView();
                // The shadow flag is read from the text element's own attributes via the parent's
                // isShadow, not from a child element.
                guard.v.setWithShadow(isShadow(_attributes));
            }
        } );
        // Stroke and font children write into the view created above; they can fire only after
        // that start listener has run.
        collRoot.getChild(E_STROKE_COLOR)
            .setStartElementListener( new StartElementListener() {
              @Override
              public void start(final Attributes _attributes) {
                  guard.v.setStrokeColor(parseStrokeColor(_attributes));
              }
            }); 

        collRoot.getChild(E_CURRENT_TEXT_FONT)
            .setStartElementListener( new StartElementListener() {
                @Override
                public void start(final Attributes _attributes) {
                    guard.v.setCurrentTextFont(parseTextFont(_attributes));
                }
            } ); 
    }
    
    
    /**
     * Builds a StrokeColor from one element's attributes: the width from the size attribute,
     * converted from dip to pixels, and the color from the same attributes via parseColor.
     */
    protected StrokeColor parseStrokeColor(final Attributes _attributes) {
        // For size="2" the width is convertDipToPx(2), so it scales with screen density; a missing
        // size passes the fallback 0 to the conversion.
        return new StrokeColor(
            UnitsConvertor.convertDipToPx(
                ParserUtils.intValue(_attributes.getValue("", "size"), 0)),                
            parseColor(_attributes));
    }
    
}
