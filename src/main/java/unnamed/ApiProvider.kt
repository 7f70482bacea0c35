/*
 * Builds ApiInterface instances against one base URL and one shared OkHttpClient. Gson parses
 * responses, and the coroutine adapter makes the Deferred return types work.
 */
package unnamed

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.experimental.CoroutineCallAdapterFactory

import io.reactivex.disposables.CompositeDisposable

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiProvider {
    /**
     * The server's address: the system property "evnevia.server" when set, else the production host.
     */
    val SERVER: String = System.getProperty("evnevia.server", "https://203.0.113.10")
    /**
     * Retrofit requires a base URL ending in "/", and relative endpoint paths resolve beneath this
     * API directory.
     */
    private val BASE_URL = "$SERVER/sick_share/index.php/API/"
    /**
     * Created once when the object is initialized and shared by every Retrofit instance that
     * provideApi builds.
     */
    private val okHttpClient = provideOkHttpClient(provideLoggingInterceptor())
    private var mCompositeDisposable: CompositeDisposable = CompositeDisposable()


    /**
     * Builds a new Retrofit and service proxy on each call; only the OkHttpClient is reused.
     */
    fun provideApi(): ApiInterface {
        return Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .build()
                .create(ApiInterface::class.java)
    }

    private fun provideOkHttpClient(interceptor: HttpLoggingInterceptor): OkHttpClient {
        return OkHttpClient().newBuilder()
                .addInterceptor(interceptor)
                .build()
    }

    private fun provideLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor()
                .apply {
                    // Level NONE makes the interceptor log nothing.
                    level = HttpLoggingInterceptor.Level.NONE
                }
    }
}
