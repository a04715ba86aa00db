<?xml version="1.0" encoding="UTF-8"?>
<!-- Adds the Perf.RSVP performance category to the IPF client configuration -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="/*">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
      <xsl:if test="not(category[@name='Perf.RSVP'])">
        <category name="Perf.RSVP"><priority value="debug"/><appender-ref ref="IPFFile"/></category>
      </xsl:if>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>
