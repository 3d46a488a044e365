/*
 * Declares the Retrofit endpoints the app reads, each returning an RxJava Observable of parsed
 * JSON. Some members query WordPress REST posts by category id, and others call PHP scripts. All
 * paths are relative to the Retrofit base URL, except getPodcasts, which takes its address at call
 * time.
 */
package com.valmevex.radio1.infrastructure.service

import com.valmevex.radio1.models.MaintenanceModel
import com.valmevex.radio1.models.PodcastCategoriesModel
import com.valmevex.radio1.models.PodcastsModel
import com.valmevex.radio1.models.RadiosModel
import com.valmevex.radio1.models.TVsModel
import com.valmevex.radio1.models.TopListModelElement
import com.valmevex.radio1.models.newsmodels.NewsModel

import io.reactivex.Observable

import java.util.ArrayList

import retrofit2.http.GET
import retrofit2.http.Url

interface NetworkService {

    @get:GET("wp-json/wp/v2/posts?categories=14147&per_page=20&orderby=menu_order&order=asc")
    val top20: Observable<ArrayList<TopListModelElement>>

    @get:GET("wp-json/wp/v2/posts?categories=281&per_page=40&orderby=menu_order&order=asc")
    val top40: Observable<ArrayList<TopListModelElement>>

    @get:GET("wp-json/wp/v2/posts?categories=67&per_page=20&orderby=menu_order&order=asc")
    val news : Observable<Array<NewsModel>>

    @get:GET("wp-json/wp/v2/posts?categories=15322&per_page=10&orderby=menu_order&order=asc")
    val notifications : Observable<Array<NewsModel>>

    @GET("apple/app/fetch_radios.php")
    fun getRadios(): Observable<Array<RadiosModel>>

    @GET("apple/app/fetch_tvs.php")
    fun getTVs(): Observable<Array<TVsModel>>

    @get:GET("apple/app/fetch_podcast.php")
    val podcastCategories: Observable<Array<PodcastCategoriesModel>>

    @GET()
    fun getPodcasts(@Url url: String): Observable<Array<PodcastsModel>>

    @get:GET("number1/check_maintenance.php")
    val ifMaintenanceModeOn: Observable<MaintenanceModel>
}
