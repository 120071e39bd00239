/*
 * Shows the current user's notifications as a paged list loaded from the feed API, and marks them
 * all as read once the first page arrives. onCreate wires the PageRecyclerView to this activity as
 * its page and refresh listener, then calls getPage. Each successful response goes to success,
 * which builds or extends the adapter, stores the total page count and advances currentPage;
 * shouldGetNextPage compares the two. Pull-to-refresh resets this paging state so the next
 * response starts a fresh adapter. Both requests use a ClaimTokenListener that reissues the same
 * request once a new claim token is available.
 */
package nz.co.dalrelin.android.crichq.notifications;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.discover.DiscoverPlayersActivity;
import nz.co.dalrelin.android.crichq.networking.ClaimTokenListener;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.ToastFeedErrorListener;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.networking.request.GsonRequest;
import nz.co.dalrelin.android.crichq.networking.request.HeadersHelper;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqFeedStringRequest;
import nz.co.dalrelin.android.crichq.util.MainMenu;
import nz.co.dalrelin.android.crichq.util.NativeAdRecyclerAdapter;
import nz.co.dalrelin.android.crichq.util.PageListener;
import nz.co.dalrelin.android.crichq.util.PageRecyclerView;

public class NotificationsActivity extends GoogleAnalyticsAppCompatActivity implements PageListener,
                                                                                       SwipeRefreshLayout.OnRefreshListener
{
  /**
   * Filled with the user's backend id and a 1-based page number, e.g. user 7, page 2 gives
   * "/users/7/notifications.json?page=2"; Locale.US keeps the digits ASCII whatever the device
   * locale.
   */
  private static final String NOTIFICATIONS_URL_PATH = "/users/%d/notifications.json?page=%d";
  private static final String READ_ALL_NOTIFICATIONS_URL_PATH = "/users/%d/notifications/read_all.json";
  private static final int FIRST_PAGE_NUM = 1;

  private MainMenu mainMenu;
  private PageRecyclerView pageRecyclerView;
  private User currentUser;
  private NotificationAdapter notificationAdapter;
  /**
   * Next page to request; it advances only in success, so a failed or retried request asks for the
   * same page again.
   */
  private int currentPage = FIRST_PAGE_NUM;
  /**
   * Total page count from the latest response; it stays 0 until the first page arrives, so
   * shouldGetNextPage returns false before then (1 <= 0).
   */
  private int numOfPages;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notifications);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
    setSupportActionBar(toolbar);
    pageRecyclerView = (PageRecyclerView) findViewById(R.id.list);
    pageRecyclerView.setPageListener(this);
    pageRecyclerView.setRefreshListener(this);
    // The empty view is set up before any data loads, so an empty first page already shows the
    // notification-specific text.
    initEmptyView(pageRecyclerView.getEmptyView());
    mainMenu = new MainMenu(this);
    // Must be set before getPage, because the request URL is built from this user's backend id.
    currentUser = User.getCurrentUser();
    getPage();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState)
  {
    super.onPostCreate(savedInstanceState);
    mainMenu.onPostCreate();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    mainMenu.onConfigurationChanged(newConfig);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // The main menu gets the first chance to consume the item; the superclass handles it only when
    // the menu returns false.
    return mainMenu.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
  }

  public void initEmptyView(View view)
  {
    ((TextView) view.findViewById(R.id.empty_feed_title)).setText(R.string.text_empty_notifications_title);
    ((TextView) view.findViewById(R.id.empty_feed_subtitle)).setText(R.string.text_empty_notifications_subtitle);
    ((ImageView) view.findViewById(R.id.empty_feed_image)).setImageResource(R.drawable.empty_news_feed);
    // From the empty state the user can jump to player discovery.
    view.findViewById(R.id.click_to_discover_btn).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        startActivity(new Intent(NotificationsActivity.this, DiscoverPlayersActivity.class));
      }
    });
  }

  @Override
  public void getPage()
  {
    // Retrying after a new claim token calls getPage unchanged, which re-requests currentPage
    // because it has not advanced.
    ClaimTokenListener claimTokenListener = new ClaimTokenListener()
    {
      @Override
      public void onNewClaimToken()
      {
        getPage();
      }

      @Override
      public void onErrorResponse(VolleyError error)
      {
        pageRecyclerView.setError(error);
      }
    };
    String url = UrlHelper.createFeedUrl(String.format(Locale.US, NOTIFICATIONS_URL_PATH,
                                                       currentUser.getBackendId(),
                                                       currentPage));
    // The anonymous TypeToken subclass keeps the generic argument, so Gson deserializes the list
    // elements as Notification rather than generic maps.
    Type itemsType = new TypeToken<Items<Notification>>()
    {}.getType();
    NetworkManager.getInstance().addForegroundRequest(new GsonRequest<Items>(url, itemsType, HeadersHelper
        .getFeedHeaders(), new Response.Listener<Items>()
    {
      @Override
      public void onResponse(Items response)
      {
        success(response);
      }
    }, new Response.ErrorListener()
    {
      @Override
      public void onErrorResponse(VolleyError error)
      {
        // The claim-token listener is handed to the view along with the error, so that it can
        // trigger the retry path above.
        pageRecyclerView.setFeedError(error, claimTokenListener);
      }
    }));
  }

  @SuppressWarnings("unchecked")
  public void markAllAsRead()
  {
    // A new claim token reruns the whole POST; a failed token claim is ignored here, and request
    // failures are reported through ToastFeedErrorListener.
    ClaimTokenListener claimTokenListener = new ClaimTokenListener()
    {
      @Override
      public void onNewClaimToken()
      {
        markAllAsRead();
      }

      @Override
      public void onErrorResponse(VolleyError error)
      {

      }
    };
    String url = UrlHelper.createFeedUrl(String.format(Locale.US, READ_ALL_NOTIFICATIONS_URL_PATH, currentUser
        .getBackendId()));
    // The response body is not used; only failures reach the user, as a toast.
    NetworkManager.getInstance()
                  .addForegroundRequest(new CricHqFeedStringRequest(Request.Method.POST, url, new Response.Listener<String>()
                  {
                    @Override
                    public void onResponse(String response)
                    {

                    }
                  }, new ToastFeedErrorListener(this, claimTokenListener)));
  }

  @Override
  public boolean shouldGetNextPage()
  {
    // Example: after the first page of a 3-page feed currentPage is 2, so 2 <= 3 is true; after
    // the third page it is 4 and paging stops.
    return currentPage <= numOfPages;
  }

  private void success(Items items)
  {
    List<NativeAdRecyclerAdapter.RecyclableListItem> notifications = items.getItems();
    numOfPages = items.getMeta().getTotalPages();
    // A null adapter means this is the first page since creation or refresh, so a new adapter
    // replaces the list; later pages are appended.
    if (notificationAdapter == null)
    {
      notificationAdapter = new NotificationAdapter(this, notifications);
      pageRecyclerView.setAdapter(notificationAdapter);
    }
    else
    {
      notificationAdapter.addAll(notifications);
    }
    // Runs once per load cycle, after the first page; because onRefresh resets currentPage, each
    // refresh marks everything read again.
    if (currentPage == FIRST_PAGE_NUM)
    {
      markAllAsRead();
    }
    // Advanced only after the page has been handed to the adapter, so it always names the next
    // page to fetch.
    currentPage++;
  }

  @Override
  public void onRefresh()
  {
    // Dropping the adapter makes the next success install a new one instead of appending to the
    // stale list, and numOfPages 0 blocks further paging until that response arrives.
    notificationAdapter = null;
    currentPage = FIRST_PAGE_NUM;
    numOfPages = 0;
    getPage();
  }
}
