package an.osintsev.ruscollector;

/**
 * Класс данных для бэкапа пользователя
 */
class Backup {

    Integer my_count=0;
    Integer my_id=0;
    Integer my_quality=0;
    String my_comment="";
    String my_price="";

}
